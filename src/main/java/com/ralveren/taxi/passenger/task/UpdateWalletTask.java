/*
 * Sends the current passenger's wallet value to the server with an HTTP GET and maps the JSON
 * Result to a Message code. It always posts that code to the WallectPayWayActivity that created
 * the task. run checks for interruption only before starting.
 */
package com.ralveren.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.activity.WallectPayWayActivity;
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

public class UpdateWalletTask implements Runnable, Constant {
	Context mContext;
	MyApp myApp;
	/**
	 * The field is typed as the concrete activity, so run needs no cast. The constructor throws
	 * ClassCastException if the context is another Activity.
	 */
	WallectPayWayActivity activity;
	private String wallet;

	public UpdateWalletTask(Context context, String wallet) {
		mContext = context;
		myApp = (MyApp) ((Activity) mContext).getApplication();
		activity = (WallectPayWayActivity) context;
		this.wallet = wallet;
		Log.d("TAXI_PASSENGER", "Thread GetVersionNowTask started...");
	}

	@Override
	public void run() {
		if (!Thread.currentThread().isInterrupted()) {
			Passenger curPassenger = myApp.getCurPassenger();

			HttpClient httpclient = new DefaultHttpClient();
			String url = mContext.getResources().getString(R.string.api_http_url);
			// tradeType is fixed at 1 and tradeAccount is sent empty, so only the wallet value
			// changes per call.
			url = url + "&module=Pocket&action=UpdateWallet&userID="
					+ curPassenger.getId() + "&tradeType=1&tradeAccount=&wallet="
					+ wallet;

			System.out.println("url:" + url);
			String response;

			Message msg = new Message();
			// 10000 stays for replies containing "error", unparseable JSON, a missing Result,
			// unmatched results and caught network failures.
			msg.what = 10000;
			try {

				HttpGet request = new HttpGet(url);
				ResponseHandler<String> handler = new BasicResponseHandler();
				response = httpclient.execute(request, handler);
				Log
						.d("TAXI_PASSENGER", "response text:"
								+ response);

				response = response.trim();

				// This is a substring test, so "error" anywhere in the body counts as failure.
				if (response.indexOf("error") > -1) {
					msg.what = 10000;
				} else {
					try {

						JSONObject jsonObj = new JSONObject(response);
						// getString throws JSONException if Result is missing. The exception is
						// caught, and 10000 is kept.
						String result = jsonObj.getString("Result");

						if (result.equals("")) {
							msg.what = 40001;

						} else if (result.equals("")) {
							msg.what = 40002;
						} else if (result.equals("")) {
							msg.what = 40006;
						} else if (result.equals("")) {
							msg.what = 40007;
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
			// This always runs, so the activity gets a message on both success and failure paths.
			activity.getHandler().sendMessage(msg);

		}
	}
}
