/*
 * Asks the server whether a phone number is already registered and passes the answer to the
 * registration screen. run sends a GET request to chk_phone_num.faces with the number and converts
 * the plain-text reply into a Message code. The message is posted only when model is "regist".
 */
package com.ralveren.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.activity.ActivityRegister;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 查看是否存在
 */
public class CheckPhoneExistTask implements Runnable,Constant {
	Context mContext;
	MyApp myApp;
	Activity activity;
	private String phoneNum;
	private String model;
	private int type;
	
	public CheckPhoneExistTask(Context context,String phoneNum , String model,int type) {
		mContext = context;
		myApp = (MyApp)((Activity)mContext).getApplication();
		activity = (Activity)context;
		this.phoneNum = phoneNum;
		this.model = model; 
		this.type = type;
	    Log.d("TAXI_PASSENGER", "Thread CheckPhoneExistTask started...");
	} 

	public void run() {
		if (!Thread.currentThread().isInterrupted()) {
			HttpClient httpclient = new DefaultHttpClient();
			String url = mContext.getResources().getString(R.string.api_http_url);
			// The phone number is appended to the query string as given, without encoding.
			url += "/taxi_passenger/chk_phone_num.faces?phone_num="+phoneNum;
			System.out.println("url:"+url);
			String response = null;
			Message msg = new Message();
			// 10000 is preset, so a thrown exception or an unknown reply is reported the same way
			// as an "error" body.
			msg.what = 10000;
			try {
				HttpGet request = new HttpGet(url);
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				response = httpclient.execute(request, responseHandler);
				Log.d("TAXI_PASSENGER", "response text:"+response); 
				response = response.trim();
				// Replies are compared exactly after trimming: "phone_num_exists" gives 30003 and
				// "ok" gives 30017.
				if (response.equals("error")) {
					msg.what = 10000; 
				} else if (response.equals("phone_num_exists")) {
					msg.what = 30003; // "用户名已存在"
				} else if (response.equals("ok")) {
					msg.what = 30017;
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// With any model other than "regist", the result is discarded and the Context is never
			// cast.
			if (model.equals("regist")) {
				ActivityRegister register = (ActivityRegister) activity;
		        register.getHandler().sendMessage(msg);
			}
		} 
	}

}
