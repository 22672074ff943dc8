/*
 * Gives each action of the legacy socket protocol its own method, all built on MakeCMD.send. Order
 * commands use the socket the caller passes. Login and the update lookup can instead run on a
 * connection of their own, opened and closed for that single exchange.
 */
package com.ralveren.taxi.passenger.util;

import android.content.Context;

import com.ralveren.taxi.passenger.R;

import java.io.IOException;
import java.net.Socket;

/**
 * Client of the legacy socket protocol (see MakeCMD).
 */
public class JTJClient {

	public boolean cancelOrder(Socket s, String tel, String orderCode) {
		// True for any reply that starts with the cancel command. False on a refusal, a null
		// socket or a broken connection.
		return MakeCMD.send(s, MakeCMD.CANCEL_ORDER, tel, orderCode) != null;
	}

	/** star A (best) to D; null when refused. */
	public String commentService(Socket s, String phone, String orderCode, String star) {
		return MakeCMD.send(s, MakeCMD.COMMENT, phone, orderCode, star);
	}

	/** The passenger ends the trip; null when refused. */
	public String chkComplete(Socket s, String tel, double pLat, double pLng, double dLat, double dLng,
			String orderCode) {
		return MakeCMD.send(s, MakeCMD.COMPLETE, tel, pLat, pLng, dLat, dLng, orderCode);
	}

	public String login(Socket s, String versionName, String phone, String pwd) {
		return once(s, MakeCMD.LOGIN, versionName, phone, pwd);
	}

	public String getVersionUpdateAddress(Socket s, String versionName, String phone, String pwd) {
		return once(s, MakeCMD.REMOTE_UPDATE, versionName, phone, pwd);
	}

	/** On the given socket, or on a connection of its own when it is null. */
	private String once(Socket s, int cmd, Object... fields) {
		if (s != null)
			return MakeCMD.send(s, cmd, fields);
		Context c = MyApp.getAppContext();
		// Host and port come from string resources, and try-with-resources closes this socket
		// after one reply. A failed connect gives null, the same as a refusal. MyApp must already
		// exist, since getAppContext returns its static instance.
		try (Socket own = new Socket(c.getString(R.string.socket_host),
				Integer.parseInt(c.getString(R.string.socket_port)))) {
			return MakeCMD.send(own, cmd, fields);
		} catch (IOException e) {
			return null;
		}
	}
}
