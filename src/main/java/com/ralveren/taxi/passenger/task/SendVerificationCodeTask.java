/*
 * Asks the server to send a login verification code by posting the phone number and a key derived
 * with MD5Util to send_sms.faces. The result is reported to ActivityLogin's handler. The key
 * combines the phone number with MyApp's MD5 key, so that key must be set before run().
 */
package com.ralveren.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.activity.ActivityLogin;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MD5Util;
import com.ralveren.taxi.passenger.util.MyApp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 发送验证码任务类(手机验证码登陆POST请求)
 * @see com.ralveren.taxi.passenger.activity.ActivityLogin
 */
public class SendVerificationCodeTask implements Runnable, Constant {
	
	Context mContext;
	MyApp myApp;
	Activity activity;
	private String phoneNum;
	
	/**
	 * The context must be an ActivityLogin, because run() casts to it when sending the result.
	 */
	public SendVerificationCodeTask(Context context, String phoneNum) {
		this.mContext = context;
		myApp = (MyApp) ((Activity) mContext).getApplication();
		activity = (Activity) context;
		this.phoneNum = phoneNum;
		Log.d("TAXI_PASSENGER", "Thread SendVerificationCodeTask started...");
	}

	@Override
	public void run() {
		if (!Thread.currentThread().isInterrupted()) {						
			HttpClient httpclient = new DefaultHttpClient();
			String url = mContext.getResources().getString(R.string.api_http_url);
			url += "/taxi_passenger/send_sms.faces";
			System.out.println("url:" + url);
			
			HttpPost httpRequest = new HttpPost(url);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("phoneNum", phoneNum));
			// The server receives this key next to the phone number, computed from that number and
			// MyApp's MD5 key.
			String key = MD5Util.getParamsMd5(phoneNum, myApp.getMd5Key());
			params.add(new BasicNameValuePair("key", key));
			
			System.out.println("phoneNum="+phoneNum+"&key="+key);
			
			// "what" stays 0 on an IOException, or on a 200 reply that is neither "error" nor
			// "ok".
			Message msg = new Message();		
			
			try {
				HttpEntity httpentity = new UrlEncodedFormEntity(params, "utf-8");
				
				httpRequest.setEntity(httpentity);

				// Without a ResponseHandler a non-2xx status does not throw, so the status is
				// checked by hand below.
				HttpResponse httpResponse = httpclient.execute(httpRequest);

				// Only status 200 reads the body; any other status gives 202.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String response = EntityUtils.toString(httpResponse.getEntity());
					
					if (response != null) {
						response = response.trim();
						if (response.equals("error")) {
							msg.what = 10000;
						} else if(response.equals("ok")){
							msg.what = 10002;
						}
					}
				}else{
					msg.what = 202;
				}
			} catch (IOException e) {
				// Encoding and network failures land here, and the message with code 0 is still
				// sent afterwards.
				e.printStackTrace();
			}
			((ActivityLogin)activity).getHandler().sendMessage(msg);
		}
	}
}
