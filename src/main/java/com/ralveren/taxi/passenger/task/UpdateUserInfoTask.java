/*
 * Updates the passenger's profile through a form POST to the profile endpoint. The three
 * constructors decide which of new password, sex and name are set. run sends the credentials plus
 * each non-empty field, copies name and sex into the cached passenger when the reply is "success",
 * and posts a Message code to a handler chosen by fromActivity. The code is 30006 on success,
 * 20010 when not logged in, and 10000 otherwise.
 */
package com.ralveren.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.activity.ForgetPasswordNextActivity;
import com.ralveren.taxi.passenger.activity.MyNicknameActivity;
import com.ralveren.taxi.passenger.activity.SelectSexDialogActivity;
import com.ralveren.taxi.passenger.entity.Passenger;
import com.ralveren.taxi.passenger.util.CommMethod;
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

public class UpdateUserInfoTask implements Runnable, Constant {
	Context mContext;
	MyApp myApp;
	Activity activity;
	private String newPassword;
	private String name;
	private String sex;
	/**
	 * 1 targets MyNicknameActivity, falling back to SelectSexDialogActivity, 3 targets
	 * SelectSexDialogActivity, and any other value targets ForgetPasswordNextActivity.
	 */
	int fromActivity = 1;
	int parametername = 0;

	public UpdateUserInfoTask(Context context, String newPassword,
			int fromActivity) {
		mContext = context;
		myApp = (MyApp) ((Activity) mContext).getApplication();
		activity = (Activity) context;
		this.newPassword = newPassword;
		this.fromActivity = fromActivity;

		Log.d("TAXI_PASSENGER", "Thread UpdateUserInfoTask started...");
	}
	/**
	 * The extra int distinguishes this overload from the password one. Only sex is set, so name
	 * and newPassword stay null and run adds neither.
	 */
	public UpdateUserInfoTask(Context context, String sex,
			int fromActivity, int parametername ) {
		mContext = context;
		myApp = (MyApp) ((Activity) mContext).getApplication();
		activity = (Activity) context;
		this.fromActivity = fromActivity;
		this.sex = sex;
		Log.d("TAXI_PASSENGER", "Thread UpdateUserInfoTask started...");
	}
	public UpdateUserInfoTask(Context context, String name, String sex,
			int fromActivity) {
		mContext = context;
		myApp = (MyApp) ((Activity) mContext).getApplication();
		activity = (Activity) context;
		this.name = name;
		this.sex = sex;
		this.fromActivity = fromActivity;
		Log.d("TAXI_PASSENGER", "Thread UpdateUserInfoTask started...");
	}

	@Override
	public void run() {
		if (!Thread.currentThread().isInterrupted()) {
			Passenger curPassenger = myApp.getCurPassenger();

			HttpClient httpclient = new DefaultHttpClient();

			String url = mContext.getResources().getString(R.string.api_http_url);
			url = url + "/taxi_passenger/updateProfile.faces";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("phoneNum", curPassenger.getPhoneNum()));
			params.add(new BasicNameValuePair("password", curPassenger.getPassword()));

			// Fields are sent only when CommMethod.isEmpty reports them non-empty. Fields left
			// null by the chosen constructor are therefore skipped.
			if (!CommMethod.isEmpty(name)) {
				params.add(new BasicNameValuePair("name", name));
			}
			if (!CommMethod.isEmpty(sex)) {
				// sex goes onto the URL rather than into the form body, unlike name and newPasswd.
				url = url + "" + sex;
			}
			if (!CommMethod.isEmpty(newPassword)) {
				params.add(new BasicNameValuePair("newPasswd", newPassword));
			}
			// the phone number and passwords go in the form body, not in the printed URL
			System.out.println("url:" + url);
			String response;

			Message msg = new Message();
			// 10000 remains for "error", for any unrecognised reply and for a caught network or
			// HTTP-status failure.
			msg.what = 10000;
			try {

				HttpPost request = new HttpPost(url);
				// The form is URL-encoded as UTF-8, so non-ASCII names are sent correctly.
				request.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
				ResponseHandler<String> handler = new BasicResponseHandler();
				response = httpclient.execute(request, handler);
				Log
						.d("TAXI_PASSENGER", "response text:"
								+ response);

				// BasicResponseHandler has already thrown for status 300 and above, so only a
				// successful body reaches this trim.
				response = response.trim();

				if (response.equals("error")) {// 更新信息失败
					msg.what = 10000;
				} else if (response.equals("login_error")) {// 未登录
					msg.what = 20010;
				} else if (response.equals("success")) {

					// These setters act on the object getCurPassenger returned, whatever isLogin
					// says.
					if (!CommMethod.isEmpty(name)) {
						curPassenger.setName(name);
					}
					if (!CommMethod.isEmpty(sex)) {
						curPassenger.setSex(sex);
					}

					// The modified passenger is handed back to MyApp only when isLogin is true.
					if (myApp.isLogin()) {
						myApp.SetCurPassenger(curPassenger);
					}
					msg.what = 30006;

				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The MyNicknameActivity cast throws ClassCastException when the caller is a
			// SelectSexDialogActivity, and the catch then delivers the message there instead.
			if (fromActivity == 1) {
				try {
					((MyNicknameActivity) activity).getHandler()
							.sendMessage(msg);
				} catch (Exception e) {
					((SelectSexDialogActivity) activity).getHandler().sendMessage(msg);
					e.printStackTrace();
				}

			}else if(fromActivity == 3){
				((SelectSexDialogActivity) activity).getHandler().sendMessage(msg);
			}else {
				((ForgetPasswordNextActivity) activity).getHandler().sendMessage(
						msg);
			}

		}
	}

}
