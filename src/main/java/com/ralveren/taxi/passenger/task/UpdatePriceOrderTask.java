/*
 * Posts a new price and tip for MyApp's current order, with the passenger's credentials, to the
 * update-price endpoint. On success it stores the parsed price and the tip back into the cached
 * order. The resulting Message code goes to one of two activities' handlers, chosen by an integer
 * flag.
 */
package com.ralveren.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.activity.OrderUpdatePriceActivity;
import com.ralveren.taxi.passenger.activity.OrderWaitingActivity;
import com.ralveren.taxi.passenger.entity.Passenger;
import com.ralveren.taxi.passenger.entity.TaxiOrder;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;
import com.ralveren.taxi.passenger.util.StreamUtil;

import java.util.HashMap;
import java.util.Map;

public class UpdatePriceOrderTask implements Runnable, Constant {
	Context mContext;
	MyApp myApp;
	Activity activity;
	String price;
	String tip;
	/**
	 * 1 sends the result to OrderUpdatePriceActivity and 2 sends it to OrderWaitingActivity. Any
	 * other value posts nothing.
	 */
	int fromActivity;
	public UpdatePriceOrderTask(Context context, String price, String tip,
			int fromActivity) {
		mContext = context;
		myApp = (MyApp) ((Activity) mContext).getApplication();
		activity = (Activity) context;

		this.price = price;
		this.tip = tip;
		this.fromActivity = fromActivity;

		Log.d("TAXI_PASSENGER", "Thread UpdatePriceOrderTask started...");
	}

	@Override
	public void run() {
		if (!Thread.currentThread().isInterrupted()) {

			String url = mContext.getResources().getString(R.string.api_http_url);
			url = url	+ "/taxi_passenger/update_price_order.faces";

			Message msg = new Message();
			// 4003 is the fallback for a null reply and for unrecognised text.
			msg.what = 4003;

			Map<String, String> params = new HashMap<String, String>();
			// The order is read before the request, and this same object is modified and stored
			// again on success.
			TaxiOrder order = myApp.getCurTaxiOrder();
			Passenger curPassenger = myApp.getCurPassenger();
			params.put("phoneNum" , curPassenger.getPhoneNum());
			params.put("password" , curPassenger.getPassword());
			
			params.put("orderId", order.getOrderId());
			params.put("price", price);
			params.put("", tip);

			Log.d("TAXI_PASSENGER", "url:" + url);
			String response = StreamUtil
					.sendHttpClientPOSTRequestString4ReturnId(url, params,
							"utf-8");
			Log.d("TAXI_PASSENGER", "response text:" + response);

			if (response != null) {
				response = response.trim();

				if (response.equals("forbidden")) {//警告
					msg.what = 4003;
				} else if (response.equals("login_error")) {
					msg.what = 20010;
				} else if (response.equals("error")) {
					msg.what = 4003;
				} else if (response.equals("")) {// 成功更新订单
					msg.what = 4001;
					
		            // parseDouble throws NumberFormatException for non-numeric text. That
		            // exception is uncaught, so the thread ends and no message is sent. For
		            // example, "12.5" becomes 12.5.
		            order.setPrice(Double.parseDouble(price));
		            order.setTip(this.tip);
		            // Stores the modified order object back into MyApp.
		            myApp.setCurTaxiOrder(order);

				} 
				

			}
			// The cast must match the flag. Flag 1 with an OrderWaitingActivity throws
			// ClassCastException.
			if(fromActivity == 1){
				((OrderUpdatePriceActivity) activity).getHandler().sendMessage(msg);
			} else if(fromActivity == 2){
				((OrderWaitingActivity) activity).getHandler().sendMessage(msg);
			}
		}
	}
}
