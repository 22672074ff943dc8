/*
 * Logs a passenger in with a phone number and verification code instead of a password, sending
 * both as query parameters of a GET to login_regist.faces. Replies are handled as in the password
 * login: fixed strings become error codes, and anything else is parsed into a Passenger stored on
 * MyApp before code 20004. One message always reaches the ActivityLogin handler unless the thread
 * was interrupted.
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
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginRegistCheckTask implements Runnable, Constant {

	Context mContext;

	MyApp myApp;

	ActivityLogin activity;

	private String phoneNum;
	private String verificationCode;

	public UserLoginRegistCheckTask(Context context, String phoneNum, String verificationCode) {
		this.mContext = context;
		myApp = (MyApp) ((Activity) mContext).getApplication();
		this.activity = (ActivityLogin) context;
		this.phoneNum = phoneNum;
		this.verificationCode = verificationCode;
		Log.d("TAXI_PASSENGER", "Thread UserLoginRegistCheckTask started...");
	}

	@Override
	public void run() {
		if (!Thread.currentThread().isInterrupted()) {

			HttpClient httpclient = new DefaultHttpClient();
			String url = this.mContext.getResources().getString(
					R.string.api_http_url);
			// Values are appended without URL-encoding, so callers must pass URL-safe text such as
			// plain digits. Otherwise the query changes, or HttpGet rejects the URL outside the
			// try.
			url +="/taxi_passenger/login_regist.faces?phoneNum=" + phoneNum + "&verificationCode=" + verificationCode;
			// the verification code is masked in the log
			Log.d("TAXI_PASSENGER", "url:" + url.substring(0, url.indexOf("&verificationCode=")) + "&verificationCode=***");

			HttpGet request = new HttpGet(url);
			Message msg = new Message();
			// Left at 10000 only when the response handler returns null.
			msg.what = 10000;
			try {
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				String response = httpclient.execute(request,
						responseHandler);
				Log.d("TAXI_PASSENGER", "response text:" + response);

				if (response != null) {
					response = response.trim();

					// The mapping is identical to the password login: 707 for forbidden and
					// passenger_not_exists, 710 for code_error, and 703 for error or unparseable
					// JSON.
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
