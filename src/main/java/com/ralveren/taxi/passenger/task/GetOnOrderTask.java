/*
 * Confirms that the passenger has boarded. run() posts the logged-in passenger's phone number and
 * password, with the order id, to the confirm_get_on_url resource. It turns the reply text into a
 * result code and sends it as a Message to the Handler of the screen that created the task. The
 * HTTP call blocks, so run it on a worker thread.
 */
package com.ralveren.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.activity.OrderFee;
import com.ralveren.taxi.passenger.activity.OrderGetOnActivity;
import com.ralveren.taxi.passenger.entity.Passenger;
import com.ralveren.taxi.passenger.entity.TaxiOrder;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;
import com.ralveren.taxi.passenger.util.StreamUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 乘客确认上车: POST phoneNum, password, orderId to confirm_get_on_url; 4001 ok, 4003 failed,
 * 20010 login_error
 */
public class GetOnOrderTask implements Runnable, Constant {
	Activity activity;
	MyApp myApp;
	TaxiOrder order;

	public GetOnOrderTask(Context context, TaxiOrder order) {
		// The context must be an Activity, because it is cast here and later cast again to one of
		// the two screens whose handler gets the result.
		this.activity = (Activity) context;
		this.myApp = (MyApp) activity.getApplication();
		this.order = order;
	}

	@Override
	public void run() {
		// If the thread is already interrupted, nothing is sent, so the screen gets no message at
		// all.
		if (!Thread.currentThread().isInterrupted()) {
			String url = activity.getResources().getString(R.string.confirm_get_on_url);
			Passenger passenger = myApp.getCurPassenger();
			Map<String, String> params = new HashMap<String, String>();
			params.put("phoneNum", passenger.getPhoneNum());
			params.put("password", passenger.getPassword());
			params.put("orderId", order.getOrderId());
			String response = StreamUtil.sendHttpClientPOSTRequestString4ReturnId(url, params, "utf-8");
			Message msg = new Message();
			// Any reply other than ok or login_error leaves 4003, including a failed request. For
			// example, login_error gives 20010, the same code as
			// Constant.USresultEnum.LOGIN_ERROR.
			msg.what = 4003;
			if ("ok".equals(response)) {
				msg.what = 4001;
			} else if ("login_error".equals(response)) {
				msg.what = 20010;
			}
			if (activity instanceof OrderGetOnActivity) {
				((OrderGetOnActivity) activity).getHandler().sendMessage(msg);
			} else {
				((OrderFee) activity).getHandler().sendMessage(msg);
			}
		}
	}
}
