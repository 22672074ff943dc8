/*
 * Cancels an order by posting the passenger's phone number, password, the order id and the reason,
 * then reports the outcome to the screen that asked. On success it also clears the current order
 * held in MyApp. run must find a current passenger in MyApp, because it reads the credentials from
 * it.
 */
package com.ralveren.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.activity.NoGetOnReasonActivity;
import com.ralveren.taxi.passenger.activity.OrderWaitingActivity;
import com.ralveren.taxi.passenger.entity.Passenger;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;
import com.ralveren.taxi.passenger.util.StreamUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 取消呼叫
 */
public class CancelOrderTask implements Runnable, Constant {
	Context mContext;
	MyApp myApp;
	Activity activity;
	String reason;
	/**
	 * A value of 1 selects NoGetOnReasonActivity; any other value selects OrderWaitingActivity.
	 */
	int fromActivity;
	String orderId;

	public CancelOrderTask(Context context, String reason, String orderId,
			int fromActivity) {
		mContext = context;
		myApp = (MyApp) ((Activity) mContext).getApplication();
		activity = (Activity) context;
		this.reason = reason;
		this.fromActivity = fromActivity;
		this.orderId = orderId;
		Log.d("TAXI_PASSENGER", "Thread CancelOrderTask started...");
	}

	public void run() {
		if (!Thread.currentThread().isInterrupted()) {
			Passenger curPassenger = myApp.getCurPassenger();
			String url = mContext.getResources().getString(R.string.api_http_url)+"/taxi_passenger/cancel_order.jsp";
			Message msg = new Message();
			// 4003 is the default, so a null response or an unrecognised body is reported the same
			// way as "forbidden" or "error".
			msg.what = 4003;
			Map<String, String> params = new HashMap<String, String>();
			params.put("phoneNum", curPassenger.getPhoneNum());
			params.put("password", curPassenger.getPassword());
			params.put("orderId", orderId);
			params.put("reason", reason);
			String response = StreamUtil.sendHttpClientPOSTRequestString4ReturnId(
					url, params, "utf-8");

			Log.d("TAXI_PASSENGER", "response text:" + response);
			if (response != null) {
				response = response.trim();
				if (response.equals("forbidden")) {
					msg.what = 4003;
				} else if (response.equals("login_error")) {
					msg.what = 20010;
				} else if (response.equals("error")) {
					msg.what = 4003;
				} else if (response.equals("ok")) {
					// The current order is cleared only on "ok" and before the screen is notified,
					// so the handler already sees no current order.
					msg.what = 1075;
					myApp.setCurTaxiOrder(null);
				}
			}

			// The Context passed to the constructor must match this choice, or the cast throws
			// ClassCastException.
			if (fromActivity == 1) {
				NoGetOnReasonActivity act = (NoGetOnReasonActivity) activity;
				act.getHandler().sendMessage(msg);
			} else {
				OrderWaitingActivity act = (OrderWaitingActivity) activity;
				act.getHandler().sendMessage(msg);
			}
		}
	}
}
