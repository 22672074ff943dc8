/*
 * Uploads a local image file the same way as the voice upload. On a background thread it reads the
 * file, Base64-encodes it, URL-encodes that text and POSTs it as strbase64, with module=Public and
 * action=UpImage, to api_http_url. The reply is only logged, and no message is sent back, so the
 * caller never learns the outcome. The context must be an Activity whose application is MyApp, or
 * the constructor's casts fail.
 */
package com.ralveren.taxi.passenger.task;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;
import com.ralveren.taxi.passenger.util.StreamUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLEncoder;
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

public class UploadImageTask implements Runnable, Constant {

	Context mContext;

	MyApp myApp;

	Activity activity;

	String filePath;

	public UploadImageTask(Context context, String filePath) {
		this.mContext = context;
		myApp = (MyApp) ((Activity) mContext).getApplication();
		this.activity = (Activity) context;
		this.filePath = filePath;
		Log.d("TAXI_PASSENGER", "Thread UploadImageTask started...");
	}

	@Override
	@SuppressLint("NewApi")
	public void run() {
		if (!Thread.currentThread().isInterrupted()) {

			// This client sets no timeouts, so DefaultHttpClient's defaults apply, unlike the
			// 30-second limits used for the voice upload.
			HttpClient httpclient = new DefaultHttpClient();
			String httpUrl = this.mContext.getResources().getString(
					R.string.api_http_url);
			System.out.println("httpUrl:" + httpUrl);
			HttpPost httpRequest = new HttpPost(httpUrl);

			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("module",  "Public"));
			params.add(new BasicNameValuePair(
					"action", "UpImage"));

			// A read failure is swallowed, and the form is then sent without strbase64.
			try {

				FileInputStream in = new FileInputStream(new File(filePath));

				System.out.println("---filePath:" + filePath);

				byte[] bt = StreamUtil.read(in);
				String strBase64 = Base64.encodeToString(bt, Base64.DEFAULT);

				System.out.print(strBase64);
				// This encoding uses the platform default charset and is only printed; the UTF-8
				// form below is what is actually sent. Base64 output is ASCII, so both normally
				// produce the same text.
				String encoder = URLEncoder.encode(strBase64);
				System.out.println("------");
				System.out.print(encoder);
				String encoderUTF8 = URLEncoder.encode(strBase64,"UTF-8");
				System.out.println("------");
				System.out.print(encoderUTF8);
				params.add(new BasicNameValuePair("strbase64", encoderUTF8));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				HttpEntity httpentity = new UrlEncodedFormEntity(params,
						"UTF-8");
				// The charset header and the Content-Type both declare UTF-8 form encoding,
				// matching the entity built above.
				httpRequest.addHeader("charset", "UTF-8");
			    httpRequest.setHeader("Content-Type","application/x-www-form-urlencoded; charset=utf-8");
				httpRequest.setEntity(httpentity);
				HttpResponse httpResponse = httpclient.execute(httpRequest);
				int statusCode = httpResponse.getStatusLine().getStatusCode();
				System.out.println("---statusCode:" + statusCode);
				String response = EntityUtils.toString(httpResponse
						.getEntity());

				Log.d("TAXI_PASSENGER", "response text:" + response);
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

}
