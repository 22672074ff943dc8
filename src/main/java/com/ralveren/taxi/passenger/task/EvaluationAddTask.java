/*
 * Submits the passenger's rating and optional remark for an order, then reports the outcome to
 * whichever rating screen started it. run() sends a UTF-8 form POST to comment_driver.faces with
 * the order id, the level, the current passenger's phone number and password, and content if
 * present. The reply is read only when the HTTP status is 200, and its exact text is mapped to a
 * message code. The finally block sends that code to an EvaluationAddActivity or
 * OrderFinishActivity handler, chosen by the real type of the activity.
 */
package com.ralveren.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.activity.EvaluationAddActivity;
import com.ralveren.taxi.passenger.activity.OrderFinishActivity;
import com.ralveren.taxi.passenger.entity.MaterialDetail;
import com.ralveren.taxi.passenger.entity.Passenger;
import com.ralveren.taxi.passenger.util.Constant;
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

public class EvaluationAddTask implements Runnable, Constant {

	private MaterialDetail materialDetail;
	Context mContext;
	MyApp myApp;
	Activity activity;
	String level;
	String content;
	private String orderId;

	/**
	 * level goes to the server under the form name "comment", and content under "content".
	 */
	public EvaluationAddTask(Context context, String level, String content,String orderId) {
		this.mContext = context;
		this.myApp = (MyApp) ((Activity) mContext).getApplication();
		this.activity = (Activity) context;

		this.level = level;
		this.orderId=orderId;
		this.content=content;

		Log.d("TAXI_PASSENGER", "Thread EvaluationAddTask started...");
	} 

	@Override
	public void run() {
		if (!Thread.currentThread().isInterrupted()) {
			HttpClient httpclient = new DefaultHttpClient();
			Passenger passenger = myApp.getCurPassenger();
			String httpUrl = new StringBuilder(mContext.getResources()
					.getString(R.string.api_http_url)).
					append("/taxi_passenger/comment_driver.faces").
					toString();
			Log.e("*/*/86", "httpUrl=="+httpUrl);
			HttpPost httpRequest = new HttpPost(httpUrl);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("orderId", orderId));
			params.add(new BasicNameValuePair("comment", level));
			params.add(new BasicNameValuePair("phoneNum", passenger.getPhoneNum()));
			params.add(new BasicNameValuePair("password", passenger.getPassword()));
			// TextUtils.isEmpty is true for both null and "", so a blank remark leaves the content
			// field out of the form.
			if(!TextUtils.isEmpty(content)){
				params.add(new BasicNameValuePair("content", content));
			}
			Message msg = new Message();
			// 703 is kept when the POST throws, and also when a 200 body is none of the four known
			// words.
			msg.what = 703;
			try { 
				// The form is encoded as UTF-8, so non-ASCII remarks are percent-encoded in the
				// body.
				HttpEntity httpentity = new UrlEncodedFormEntity(params, "utf-8");
				httpRequest.setEntity(httpentity);
				HttpResponse httpResponse = httpclient.execute(httpRequest);
				Log.e("===", "httpResponse ==="+httpResponse);
				// Any status other than 200 gives 202 without reading the body.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String response = EntityUtils.toString(httpResponse.getEntity());
					Log.d("TAXI_PASSENGER", "response text:" + response);
					if (response != null) {
						response = response.trim();
						// "forbidden" and "error" both map to 4003, "login_error" to 20010 and
						// "ok" to 4001.
						if (response.equals("forbidden")) {
							msg.what = 4003;
						} else if (response.equals("login_error")) {
							msg.what = 20010;
						} else if (response.equals("error")) {
							msg.what = 4003;
						} else if (response.equals("ok")) {
							msg.what = 4001;
						}
					}
				} else {
					msg.what = 202;
				}
			} catch (IOException e) {
				// UnsupportedEncodingException from the form entity is also an IOException, so it
				// ends here as well with code 703.
				e.printStackTrace();
			} finally {
				// The message goes out even after an exception, but only when the activity is one
				// of these two types.
				if(activity instanceof EvaluationAddActivity){
					((EvaluationAddActivity) activity).getHandler().sendMessage(msg);
				}else if(activity instanceof OrderFinishActivity){
					((OrderFinishActivity) activity).getHandler().sendMessage(msg);
				}
			}
		}
	}

}
