/*
 * Registers a passenger by posting the phone number, password and verification code as a UTF-8
 * form to registe_android.faces. On a JSON reply it builds a Passenger from the reply and stores
 * it in MyApp as the current passenger. A result code is then sent to ActivityRegister's handler.
 */
package com.ralveren.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.activity.ActivityRegister;
import com.ralveren.taxi.passenger.entity.Passenger;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册任务类(有验证码)
 * @see com.ralveren.taxi.passenger.activity.ActivityRegister
 */
public class PhonePwdRegisterTask implements Runnable, Constant {
	
	Context mContext;
	MyApp myApp;
	/**
	 * Typed as ActivityRegister so that run() can call getHandler() without a cast.
	 */
	ActivityRegister activity;
	private String phoneNum;
	private String pwd;
	private String verificationCode;
    /**
     * 注册任务类
     * @param context
     * @param phoneNum 手机号码
     * @param pwd 密码
     * @param verificationCode 验证码
     */
	public PhonePwdRegisterTask(Context context, String phoneNum, String pwd, String verificationCode) {
		this.mContext = context;
		myApp = (MyApp) ((Activity) mContext).getApplication();
		// Any other context fails here with a ClassCastException before the task runs.
		activity = (ActivityRegister) context;
		this.phoneNum = phoneNum;
		this.pwd = pwd;
		this.verificationCode = verificationCode;
		Log.d("TAXI_PASSENGER", "Thread PhonePwdRegisterTask started...");
	}

	@Override
	public void run() {
		if (!Thread.currentThread().isInterrupted()) {			
			HttpClient httpclient = new DefaultHttpClient();
			String url = mContext.getResources().getString(R.string.api_http_url);
			url += "/taxi_passenger/registe_android.faces";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("phone_num", phoneNum));
			params.add(new BasicNameValuePair("password", pwd));
			params.add(new BasicNameValuePair("verificationCode", verificationCode));
			// 日志中隐藏密码
			System.out.println("url:" + url);
			Message msg = new Message();
			// The code 10000 stays in place on network errors, non-2xx statuses, an "error" reply
			// or a JSON failure.
			msg.what = 10000;
			try {
			    HttpPost request = new HttpPost(url);
			    // The fields go in the request body as a form, not in the URL.
			    request.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				String response = httpclient.execute(request, responseHandler);
				Log.d("TAXI_PASSENGER", "response text:" + response);
				response = response.trim();
				// Only a reply that is exactly "error" after trimming counts as a failure;
				// anything else is parsed as JSON.
				if (response.equals("error")) {
					msg.what = 10000;
				} else {
					try {					
						JSONObject obj = new JSONObject(response); 
						// If parsing throws JSONException, the current passenger in MyApp is not
						// replaced and 10000 is sent.
						Passenger curPassenger = new Passenger(obj);
						// The passenger is stored before the code is set, so the handler finds the
						// new passenger in MyApp when it receives 20002.
						myApp.SetCurPassenger(curPassenger);
						msg.what = 20002;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Reached after every outcome, so exactly one message is sent whenever the thread was
			// not interrupted.
			activity.getHandler().sendMessage(msg);
		}
	}
}
