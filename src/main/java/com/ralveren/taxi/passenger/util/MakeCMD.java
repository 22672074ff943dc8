/*
 * Frames, sends and reads one command of the line-based socket protocol at a time. send is the
 * only I/O path, and JTJClient's methods all go through it.
 */
package com.ralveren.taxi.passenger.util;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The legacy socket protocol (socket_host:socket_port): one request line, one reply line, UTF-8.
 * A frame is "AA" + two-digit command + "|" + fields split by "|" + "#"; the reply starts with the same
 * "AA" + command, a refusal is "AA00|reason#". Replies: LOGIN "AA01|latest version|#" (ChkNewEditionTask reads
 * the version from 5 after "AA" to length-2), REMOTE_UPDATE "AA02|0|apk|url#" (the URL from 11 to length-1),
 * CANCEL_ORDER "AA03#", COMMENT "AA04#", COMPLETE "AA05#", FINISH "AA06|00#" (00 done, 01 refused, 02 unknown
 * order), UPLOAD "AA07|orderId#", RESERVATIONS "AA08|JSON array#".
 */
public class MakeCMD {
	public static final int LOGIN = 1, REMOTE_UPDATE = 2, CANCEL_ORDER = 3, COMMENT = 4, COMPLETE = 5, FINISH = 6,
			UPLOAD = 7, RESERVATIONS = 8;

	public static String getCMD(int cmd) {
		// getCMD(3) gives AA03; a number of 100 or more would give three digits.
		return String.format("AA%02d", cmd);
	}

	/** Sends the command and gives its reply, or null on a refusal or a broken connection (which is closed). */
	public static String send(Socket s, int cmd, Object... fields) {
		if (s == null)
			return null;
		StringBuilder b = new StringBuilder(getCMD(cmd));
		for (Object f : fields)
			b.append('|').append(String.valueOf(f).replaceAll("[|#\r\n]", " "));
		try {
			// Locking on the socket keeps each request with its own reply when threads share
			// MyApp's socket. The 15-second read timeout is set again on every call.
			synchronized (s) {
				s.setSoTimeout(15000);
				OutputStream out = s.getOutputStream();
				out.write(b.append("#\n").toString().getBytes(StandardCharsets.UTF_8));
				out.flush();
				InputStream in = s.getInputStream();
				ByteArrayOutputStream line = new ByteArrayOutputStream();
				// Reads byte by byte up to the newline, which is left out of the reply. End of
				// stream before the newline counts as a broken connection.
				for (int c; (c = in.read()) != '\n'; line.write(c))
					if (c < 0)
						throw new EOFException();
				String r = line.toString("UTF-8");
				// A reply for another command, including the AA00 refusal, gives null but keeps
				// the socket open. Only an I/O error closes it, after which MyApp.getSocket opens
				// a new one.
				return r.startsWith(getCMD(cmd)) ? r : null;
			}
		} catch (IOException e) {
			try {
				s.close();
			} catch (IOException x) {
			}
			return null;
		}
	}
}
