// Stand-in for the socket library's RenrenSocket: sends the order requests of the current app over the legacy
// socket protocol (util.MakeCMD) on a thread of its own and reports with the broadcasts the screens wait for.
package com.wanxie.android.socket;

import android.content.Intent;

import com.ralveren.taxi.passenger.entity.Passenger;
import com.ralveren.taxi.passenger.entity.TaxiOrder;
import com.ralveren.taxi.passenger.util.MakeCMD;
import com.ralveren.taxi.passenger.util.MyApp;

import java.net.Socket;

public class RenrenSocket {

	/** false when the connection is closed; else the answer comes as the broadcast finish_order (result 00 done, 01 refused, 02 unknown order). */
	public static boolean finishOrder(final Socket socket, final String operationId, final MyApp app) {
		if (socket.isClosed())
			return false;
		new Thread(() -> {
			String r = MakeCMD.send(socket, MakeCMD.FINISH, operationId);
			app.sendBroadcast(new Intent("finish_order").putExtra("result", r == null ? "01" : r.substring(5, 7)));
		}).start();
		return true;
	}

	/**
	 * A new order from the start of the given one; on success the order gets its id. No upload_order_success is
	 * broadcast: the caller (HomeActivity.voiceOrderSubmit) already goes on to the call screen after the upload.
	 */
	public static void uploadOrder(final Socket socket, final TaxiOrder order, final Passenger passenger,
			final String orderType, final MyApp app) {
		new Thread(() -> {
			String r = MakeCMD.send(socket, MakeCMD.UPLOAD, passenger.getPhoneNum(), passenger.getPassword(), orderType,
					order.getStartAddr(), order.getStartLat(), order.getStartLng());
			if (r != null)
				order.setOrderId(r.substring(5, r.length() - 1));
		}).start();
	}
}
