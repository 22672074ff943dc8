/*
 * Sends a credit update for the current passenger as an HTTP GET and acts on the JSON Result. One
 * result starts a GetClientDetailTask on a new thread to reload client data, and other results
 * show a toast through MyApp. No handler is given a message, so a caller learns the outcome only
 * through that follow-up task or a toast.
 */
package com.ralveren.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.ralveren.taxi.passenger.R;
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

public class UpdateCreditsTask implements Runnable, Constant {
	Context mContext;
	MyApp myApp;
	Activity activity;
	private String credit;
	/**
	 * Appended directly after the credit value with nothing between them, so both strings together
	 * form the credit parameter's text.
	 */
	private String touType;

	public UpdateCreditsTask(Context context, String credit, String touType) {
		mContext = context;
		myApp = (MyApp) ((Activity) mContext).getApplication();
		activity = (Activity) context;
		this.credit = credit;
		this.touType = touType;
		Log.d("TAXI_PASSENGER", "Thread UpdateCreditsTask started...");
	}

	@Override
	public void run() {
		if (!Thread.currentThread().isInterrupted()) {
			Passenger curPassenger = myApp.getCurPassenger();

			HttpClient httpclient = new DefaultHttpClient();
			String url = mContext.getResources().getString(R.string.api_http_url);
			// The module and action select the server operation, and the passenger id comes from
			// MyApp's cached passenger. A null current passenger throws NullPointerException here.
			url = url + "&module=KongtouStore&action=UpdateCredits&userID="
					+ curPassenger.getId() + "&credit=" + credit + "" + touType;

			System.out.println("url:" + url);
			String response;

			Message msg = new Message();
			try {

				HttpGet request = new HttpGet(url);
				ResponseHandler<String> handler = new BasicResponseHandler();
				// BasicResponseHandler throws HttpResponseException, a ClientProtocolException,
				// for status 300 and above. It is caught below and nothing further happens.
				response = httpclient.execute(request, handler);
				Log.d("TAXI_PASSENGER", "response text:" + response);

				response = response.trim();

				msg.what = 10000;
				if (response.indexOf("error") > -1) {
					msg.what = 10000;
				} else {
					try {

						JSONObject jsonObj = new JSONObject(response);
						// getString throws JSONException when Result is absent. The catch below
						// then swallows it, and no refresh or toast occurs.
						String result = jsonObj.getString("Result");

						if (result.equals("")) {
							GetClientDetailTask getClientTask = new GetClientDetailTask(
									mContext);
							// The refresh runs on its own thread, so this worker finishes without
							// waiting for it.
							new Thread(getClientTask).start();

						} else if (result.equals("")) {
							myApp.displayToast("");
						} else if (result.equals("")) {
							myApp.displayToast("");
						} else if (result.equals("")) {
							myApp.displayToast("");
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
		}
	}
}
