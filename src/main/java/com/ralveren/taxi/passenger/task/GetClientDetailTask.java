/*
 * Refreshes the logged-in passenger's details. run() sends a GET with the passenger ID and the
 * company ID taken from resources. It builds a new Passenger from the JSON reply, stores it as the
 * app's current passenger, and then reports a message code to WalletActivity or
 * ExchangeCreditActivity. The context must be an Activity whose application is MyApp. For the
 * message step, it must also be the screen that fromActivity names.
 */
package com.ralveren.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.activity.ExchangeCreditActivity;
import com.ralveren.taxi.passenger.activity.WalletActivity;
import com.ralveren.taxi.passenger.entity.Passenger;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Title: GetClientDetailTask.java
 * @Package com.ralveren.taxi.passenger.task
 * @Description: 获取客户详情
 */
public class GetClientDetailTask implements Runnable,Constant {
	Context mContext;
	MyApp myApp;
	private String companyid;
	private String fromActivity;
	
	/**
	 * With this constructor fromActivity is null, so run() updates the passenger but sends no
	 * message.
	 */
	public GetClientDetailTask(Context context) {
		this.mContext = context;
		this.myApp = (MyApp) ((Activity) mContext).getApplication();
		Log.d("TAXI_PASSENGER", "Thread "+"GetVersionNowTask"+" started...");
		this.companyid = mContext.getResources().getString(R.string.companyid);
	}
	
	public GetClientDetailTask(Context context,String fromActivity) {
		this.mContext = context;
		this.myApp = (MyApp) ((Activity) mContext).getApplication();
		Log.d("TAXI_PASSENGER", "Thread "+"GetVersionNowTask"+" started...");
		this.companyid = mContext.getResources().getString(R.string.companyid);
		this.fromActivity = fromActivity;
	}
	
	@Override
	public void run() {
		if (!Thread.currentThread().isInterrupted()) {
			Passenger curPassenger = myApp.getCurPassenger();
			HttpClient httpclient = new DefaultHttpClient();
			String url = mContext.getResources().getString(R.string.api_http_url);
			// The parameters begin with "&" and are added directly after the configured base URL.
			url+="&module=User&action=GetClientDetail&WorkNo="+curPassenger.getId()+"&companyid="+companyid;
			System.out.println("url:"+url);
			Message msg = new Message();
			// 10000 is the failure code. It stays for an "error" reply, a network or HTTP failure,
			// or JSON that cannot be parsed.
			msg.what = 10000;
			try {
				HttpGet request = new HttpGet(url);
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				String response = httpclient.execute(request, responseHandler);
				Log.d("TAXI_PASSENGER", "response text:"+response);
				response = response.trim();
				if (response.indexOf("error")>-1) {
					msg.what = 10000;
				}else {
					try {
						JSONObject jsonObj = new JSONObject(response);
						if (jsonObj!=null) {
							Passenger passenger = new Passenger(jsonObj);
							// The new Passenger replaces the app-wide one, so later callers of
							// getCurPassenger see the refreshed data even when no message is sent.
							myApp.SetCurPassenger(passenger);
							msg.what = 20006;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (fromActivity!=null) {
				// The keys must match exactly as written. Any other value sends nothing, but the
				// passenger has already been replaced.
				if (fromActivity.equals("wallectActivity")) {
					((WalletActivity)mContext).getHandler().sendMessage(msg);
				}else if (fromActivity.equals("exchangeCredit")) {
					((ExchangeCreditActivity)mContext).getHandler().sendMessage(msg);
				}
			}
		}
	}

	
}
