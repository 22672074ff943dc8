/*
 * Checks a verification key for a phone number with a GET request and passes the result code to
 * the registration or forgot-password screen. run builds the URL from the api_http_url resource
 * with key, PhoneNo and type, and maps the reply to a Message code. It then posts the code to the
 * handler of the Activity chosen by model, so the Context must be that Activity.
 */
package com.ralveren.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.activity.ActivityRegister;
import com.ralveren.taxi.passenger.activity.ForgetPasswordActivity;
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

public class AuthenticatePhoneByCodeTask implements Runnable,Constant {
	Context mContext;
	MyApp myApp;
	Activity activity;
	private String phoneNum;
	private String key;
	private String model; 
	private String type; 
	 
	public AuthenticatePhoneByCodeTask(Context context,String phoneNum , String key , String model , String type) {
		mContext = context;
		myApp = (MyApp)((Activity)mContext).getApplication();
		activity = (Activity)context;
		this.phoneNum = phoneNum;
		this.key = key ;
		this.model = model;
		this.type = type;
	    Log.d("TAXI_PASSENGER", "Thread SendAuthCodeTask started...");
	} 

	public void run() {
		if (!Thread.currentThread().isInterrupted()) {
			HttpClient httpclient = new DefaultHttpClient();
			String url = mContext.getResources().getString(R.string.api_http_url);
			// The key, phone number and type are appended without URL encoding, so they are sent
			// exactly as given.
			url += "&module=Public&action=AuthenticatePhoneByCode&key="+key+"&PhoneNo="+phoneNum+"&type="+type;
			System.out.println("url:"+url);
			String response = null;
			// what stays 0 if execute throws, because no branch has set it yet.
			Message msg = new Message();
			try {
				HttpGet request = new HttpGet(url);
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				response = httpclient.execute(request, responseHandler);
				Log.d("TAXI_PASSENGER", "response text:"+response); 
				response = response.trim();
				 // Only an exact body of "error" is reported as 10000; a JSON body without Result
				 // throws JSONException and leaves what at 0.
				 if (response.equals("error")) {
					 msg.what = 10000; 
				}else {
					try {
						JSONObject jsonObj = new JSONObject(response);
						String result = jsonObj.getString("Result");
						// SM0009 is handled here as 10009; every other Result is converted through
						// SMresultEnum.getCodeIntByCode.
						if(result.equals("SM0009"))
						{
							msg.what = 10009;
						}
						else
						{
							msg.what = SMresultEnum.getCodeIntByCode(result);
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
			// Any model other than "regist" or "forgetPassword" means the message is dropped and
			// the Context is never cast.
			if (model.equals("regist")) {
				ActivityRegister register = (ActivityRegister) activity;
		        register.getHandler().sendMessage(msg);
			}else if (model.equals("forgetPassword")) {
				 ForgetPasswordActivity forgetPassword = (ForgetPasswordActivity) activity;
			        forgetPassword.getHandler().sendMessage(msg);
			}
		} 
	}
}
