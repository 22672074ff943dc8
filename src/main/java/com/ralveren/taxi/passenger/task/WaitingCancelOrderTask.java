/*
 * Cancels an order on a background thread by POSTing the stored passenger's phone number and
 * password, plus the order id and reason, to cancel_order.faces through StreamUtil. The trimmed
 * reply selects a Message code. On "ok", MyApp's current order and unfinished order id are cleared
 * before the result is reported. fromActivity selects the handler that receives the message: 1 is
 * PassengerCancelOrder, 2 is OrderWaitingActivity and any other value is OrderGetOnActivity, so
 * the context must be of that type or the cast fails.
 */
package com.ralveren.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.activity.OrderGetOnActivity;
import com.ralveren.taxi.passenger.activity.OrderWaitingActivity;
import com.ralveren.taxi.passenger.activity.PassengerCancelOrder;
import com.ralveren.taxi.passenger.entity.Passenger;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;
import com.ralveren.taxi.passenger.util.StreamUtil;

import java.util.HashMap;
import java.util.Map;

public class WaitingCancelOrderTask implements Runnable , Constant{

	Context mContext;

	MyApp myApp;

	Activity activity;

	String reason;
	int fromActivity;
	String orderId;
	public WaitingCancelOrderTask(Context context, String reason,String orderId,
			int fromActivity) {
		this.mContext = context;
		this.myApp = (MyApp) ((Activity) mContext).getApplication();
		this.activity = (Activity) context;
		this.reason = reason;
		this.fromActivity = fromActivity;
		this.orderId = orderId;
		Log.d("TAXI_PASSENGER", "Thread CancelOrderTask started...");
	}

	@Override
	public void run() {
			if (!Thread.currentThread().isInterrupted()) {
				String url = this.mContext.getResources().getString(
						R.string.api_http_url);
				url = url + "/taxi_passenger/cancel_order.faces";


				Message msg = new Message();
				// 4003 is the default and is kept for a null reply, "forbidden", "error" and any
				// unrecognised text.
				msg.what = 4003;
				Map<String, String> params = new HashMap<String, String>();
				// Requires a logged-in passenger in MyApp; if the current passenger is null, this
				// throws before any message is sent.
				Passenger curPassenger = myApp.getCurPassenger();
				params.put("phoneNum", curPassenger.getPhoneNum());
				params.put("password", curPassenger.getPassword());
				params.put("orderId", orderId);
				params.put("reason", reason);
				String response = StreamUtil
						.sendHttpClientPOSTRequestString4ReturnId(url, params,
								"utf-8");
				Log.e("response", "response ===== :" + response);
				// the password is masked in the log
				Log.e("cancel_order ", "cancel_order  === " + this.mContext.getResources().getString(
						R.string.api_http_url)+"/taxi_passenger/cancel_order.faces?phoneNum="+curPassenger.getPhoneNum()+"&password="+"***"+"&orderId="+orderId+"&reason="+reason);

				if (response != null) {
					response = response.trim();

					if (response.equals("forbidden")) {
						msg.what = 4003;
					} else if (response.equals("login_error")) {
						msg.what = 20010;
					} else if (response.equals("error")) {
						msg.what = 4003;
					}else if (response.equals("had_driver")) {
						msg.what = 1078;
					}else if (response.equals("ok")) {
						msg.what = 1075;
						// Both are cleared only on "ok", and before the message is sent, so the
						// receiving handler already sees no current order.
						myApp.setCurTaxiOrder(null);
						myApp.setNoFinishOrderId(null);
				}
				}
				// The cast must match the real activity type. For example, fromActivity 2 with a
				// PassengerCancelOrder context throws ClassCastException and no message is
				// delivered.
				if (fromActivity == 1) {
					Log.e("执行","执行");
					((PassengerCancelOrder) activity).getHandler().sendMessage(
							msg);
				}else if(fromActivity == 2){
					Log.e("执行222","执行222");
					((OrderWaitingActivity) activity).getHandler().sendMessage(
   							msg);
				}else{
					Log.e("执行333","执行333");
					((OrderGetOnActivity) activity).getHandler().sendMessage(
							msg);
				}
			}
	}

}
