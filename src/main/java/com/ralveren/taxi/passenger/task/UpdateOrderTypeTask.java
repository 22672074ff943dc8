/*
 * Posts an order id, an order type and the passenger's credentials to the update-order-type
 * endpoint. It maps the trimmed plain-text reply to a Message code and, on success, writes the new
 * type into MyApp's cached current order. The message always goes to an OrderWaitingActivity
 * handler, so the constructor's context must be that activity.
 */
package com.ralveren.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.activity.OrderWaitingActivity;
import com.ralveren.taxi.passenger.entity.Passenger;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;
import com.ralveren.taxi.passenger.util.StreamUtil;

import java.util.HashMap;
import java.util.Map;

public class UpdateOrderTypeTask implements Runnable, Constant {
	Context mContext;
	MyApp myApp;
	Activity activity;
	String orderId;
	public UpdateOrderTypeTask(Context context, String orderId) {
		mContext = context;
		myApp = (MyApp) ((Activity) mContext).getApplication();
		activity = (Activity) context;

		this.orderId = orderId;

		Log.d("TAXI_PASSENGER", "Thread UpdatePriceOrderTask started...");
	}

	@Override
	public void run() {
		if (!Thread.currentThread().isInterrupted()) {

			String url = mContext.getResources().getString(R.string.api_http_url);
			url = url	+ "/taxi_passenger/update_order_type.faces";

			Message msg = new Message();
			// 4003 covers a null response and any reply text that matches none of the branches
			// below.
			msg.what = 4003;

			Map<String, String> params = new HashMap<String, String>();
			Passenger curPassenger = myApp.getCurPassenger();
			params.put("phoneNum" , curPassenger.getPhoneNum());
			params.put("password" , curPassenger.getPassword());
			
			params.put("orderId", this.orderId);
			params.put("type", "");

			Log.d("TAXI_PASSENGER", "url:" + url);
			String response = StreamUtil
					.sendHttpClientPOSTRequestString4ReturnId(url, params,
							"utf-8");
			Log.d("TAXI_PASSENGER", "response text:" + response);

			// StreamUtil may return null, and the null check keeps trim from throwing.
			if (response != null) {
				response = response.trim();

				// Comparisons are exact after trimming. For example, "Error" would fall through
				// and keep 4003.
				if (response.equals("forbidden")) {//警告
					msg.what = 4003;
				} else if (response.equals("login_error")) {
					msg.what = 20010;
				} else if (response.equals("error")) {
					msg.what = 4003;
				} else if (response.equals("")) {// 成功更新订单
					msg.what = 1079;
					
					// The cached order is updated on this worker thread before sendMessage, so the
					// handler sees the new type. getCurTaxiOrder must not return null here.
					myApp.getCurTaxiOrder().setType("");

				} 
				

			}
			((OrderWaitingActivity) activity).getHandler().sendMessage(msg);
		}
	}
}
