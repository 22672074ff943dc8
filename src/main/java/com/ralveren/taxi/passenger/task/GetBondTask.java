/*
 * Asks the server for the passenger's bond ID by posting their phone number and password. It then
 * sends OrderComfirmActivity's handler a code, and on success puts the ID in the message data. The
 * context must be that activity for the final cast to work.
 */
package com.ralveren.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.activity.OrderComfirmActivity;
import com.ralveren.taxi.passenger.entity.Passenger;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;
import com.ralveren.taxi.passenger.util.StreamUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * @Title: GetBondTask.java
 * @Package com.ralveren.taxi.passenger.task
 * @Description:查询保证金ID
 */
public class GetBondTask  implements Runnable ,Constant{
	Context mContext;
	MyApp myApp;
	Activity  activity;
	public GetBondTask (Context context) {
		this.mContext = context;
		this.myApp = (MyApp) ((Activity) mContext).getApplication();
		this.activity = (Activity) context;
		Log.d("TAXI_PASSENGER", "Thread "+"GetBondTask"+" started...");
	}
	@Override
	public void run() {
		if (!Thread.currentThread().isInterrupted()) {
			String url = mContext.getResources().getString(R.string.api_http_url)+"/taxi_passenger/get_bond.faces";
			Message msg = new Message();
			// 4003 also stays when the post returns null, so the handler always gets a message.
			msg.what = 4003; 
			Map<String, String> paramsMap = new HashMap<String, String>();
			Passenger passenger = myApp.getCurPassenger();
			paramsMap.put("phoneNum", passenger.getPhoneNum());
			paramsMap.put("password", passenger.getPassword());
			Log.d("TAXI_PASSENGER", "url:"+url);
			String result = StreamUtil
					.sendHttpClientPOSTRequestString4ReturnId(url, paramsMap, "utf-8");
			Log.d("TAXI_PASSENGER", "response text:"+result);
			if (result!= null) {
				result = result.trim();
				// Known status words map to codes: "forbidden" and "error" give 4003,
				// "login_error" gives 20010 and "no_data" gives 4006.
				if (result.equals("forbidden")) {
					msg.what = 4003;
				}else if (result.equals("login_error")) {
					msg.what = 20010;
				}else if (result.equals("error")) {
					msg.what = 4003;
				}else if (result.equals("no_data")) {
					msg.what = 4006;
				}else {
					// Any other trimmed body is taken as the bond ID itself. It is stored under
					// "bondId" with code 1074.
					Bundle b = new Bundle();
					b.putString("bondId", result);
					msg.setData(b);
					msg.what = 1074;
				}
			}
			((OrderComfirmActivity) activity).getHandler().sendMessage(msg);
		
		}	
	}
}
