/*
 * Checks a passenger's phone number and password against login_android.faces on a background
 * thread and reports the outcome to the ActivityLogin handler as a Message code. Fixed plain-text
 * replies map to error codes. Any other reply is parsed as JSON into a Passenger that is stored on
 * MyApp before 20004 is sent, so the handler can read the current passenger when it sees that
 * code. Exactly one message is sent per uninterrupted run.
 */
package com.ralveren.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.activity.ActivityLogin;
import com.ralveren.taxi.passenger.entity.Passenger;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginCheckTask implements Runnable, Constant {

	Context mContext;

	MyApp myApp;

	ActivityLogin activity;

	private String phoneNum;
	private String pwd;

	/**
	 * context must be an ActivityLogin whose application is MyApp, or the casts throw.
	 */
	public UserLoginCheckTask(Context context, String phoneNum, String pwd) {
		this.mContext = context;
		myApp = (MyApp) ((Activity) mContext).getApplication();
		this.activity = (ActivityLogin) context;
		this.phoneNum = phoneNum;
		this.pwd = pwd;
		Log.d("TAXI_PASSENGER", "Thread UserLoginCheckTask started...");
	}

	@Override
	public void run() {
		if (!Thread.currentThread().isInterrupted()) {

			HttpClient httpclient = new DefaultHttpClient();
			String url = this.mContext.getResources().getString(
					R.string.api_http_url);
			url +="/taxi_passenger/login_android.faces";
			// the phone number and password go in the form body, not in the logged URL
			Log.d("TAXI_PASSENGER", "url:" + url);

			HttpPost request = new HttpPost(url);
			// pwd comes URL-encoded from DesEncryptTask, so the body carries it as the query string did
			request.setEntity(new StringEntity("phone_num=" + phoneNum + "&password=" + pwd,
					ContentType.APPLICATION_FORM_URLENCODED));
			Message msg = new Message();
			// 10000 survives only when the response is null; every other path overwrites it.
			msg.what = 10000;
			try {
				// BasicResponseHandler throws HttpResponseException, a ClientProtocolException,
				// for any status of 300 or above, so those replies end as 702.
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				String response = httpclient.execute(request,
						responseHandler);
				Log.d("TAXI_PASSENGER", "response text:" + response);

				if (response != null) {
					response = response.trim();

					// Comparisons are exact after trimming, so a difference in case or any extra
					// text falls through to the JSON branch. forbidden and passenger_not_exists
					// share 707.
					if (response.equals("forbidden")) {
						msg.what = 707;
						} else if (response.equals("password_error")) {
							msg.what = 706;
						}
					else if (response.equals("passenger_not_exists")) {
						msg.what = 707;
					} else if (response.equals("acount_forbid_error")) {
						msg.what = 709;
					} else if (response.equals("error")) {
						msg.what = 703;
					} else if (response.equals("code_error")) {
						msg.what = 710;
					} else {
						try {
							// A reply that is not a JSON object, or any JSONException while
							// building the Passenger, yields 703 and leaves the stored passenger
							// unchanged.
							JSONObject obj = new JSONObject(response);
							Passenger curPassenger = new Passenger(obj);
							myApp.SetCurPassenger(curPassenger);
							
							msg.what = 20004;
						} catch (JSONException e) {
							e.printStackTrace();
							msg.what = 703;
						}
					}
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				msg.what = 702;
			} catch (IOException e) {
				e.printStackTrace();
				msg.what = 702;
			} catch (Exception e){
				e.printStackTrace();
				msg.what = 702;
			}

			activity.getHandler().sendMessage(msg);
		}
	}

}
