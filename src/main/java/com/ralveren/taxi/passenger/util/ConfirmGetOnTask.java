/*
 * Sends the passenger's boarding confirmation by HTTP GET to the confirm_get_on_url resource, with
 * confirmResult as a query parameter. No message goes back to the activity: success is silent, and
 * failure shows a toast through MyApp.
 */
package com.ralveren.taxi.passenger.util;

import android.content.Context;
import android.util.Log;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.activity.ActivityConfirmGetOn;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class ConfirmGetOnTask implements Runnable,Constant{
   Context mContext;
   ActivityConfirmGetOn activityConfirmGetOn;
   MyApp myApp;
   private boolean confirmResult;
   public ConfirmGetOnTask(Context mContext,boolean confirmResult) {
		this.mContext = mContext;
		activityConfirmGetOn = (ActivityConfirmGetOn)mContext;
		myApp = (MyApp) activityConfirmGetOn.getApplication();
		this.confirmResult = confirmResult;
		Log.d("TAXI_PASSENGER", "Thread ConfirmGetOnTask started...");
	}
    @Override
	public void run() {
		if(Thread.currentThread().isInterrupted())
			return;
		
		HttpClient httpclient = new DefaultHttpClient();
		// The boolean is appended as the text "true" or "false".
		String url = mContext.getResources().getString(R.string.confirm_get_on_url) + "?confirmResult=" + confirmResult;
		Log.d("TAXI_PASSENGER", "url:" + url);
		HttpGet request = new HttpGet(url);
		// 确认界面已关闭, 失败由提示告知乘客
		int failure = R.string.no_network;
		try {
			String responseText = httpclient.execute(request, new BasicResponseHandler());
			Log.d("TAXI_PASSENGER", "response text:" + responseText);
			// This is set before the body check, so a reply that arrives but is not "ok" after
			// trimming shows lg_failed.
			failure = R.string.lg_failed;
			if ((responseText != null) && (responseText.trim().equals("ok"))) {
				Log.d("TAXI_PASSENGER", "confirm_get_on_online_suc");
				failure = 0;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The toast is raised directly from this worker thread through MyApp.
		if (failure != 0)
			myApp.displayToast(myApp.getString(failure));
	}
}
