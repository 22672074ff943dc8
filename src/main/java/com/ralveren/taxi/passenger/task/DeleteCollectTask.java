/*
 * Removes a driver from the current passenger's saved list and reports the outcome to the
 * collect-list screen. run() builds a GET URL from the configured API base plus query parameters,
 * executes it with a new DefaultHttpClient and reads the JSON field Result. The result code is
 * mapped to a message code. The finally block sends exactly one message to the ActivityCollectList
 * handler, even after an exception.
 */
package com.ralveren.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.activity.ActivityCollectList;
import com.ralveren.taxi.passenger.entity.Car;
import com.ralveren.taxi.passenger.entity.Passenger;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * 删除收藏司机
 */
public class DeleteCollectTask implements Runnable, Constant { 
	Context mContext;
	MyApp myApp;
	Activity activity;
	private Car car; 
	/**
	 * The context must be an Activity backed by MyApp; run() casts it to ActivityCollectList when
	 * replying.
	 */
	public DeleteCollectTask(Context context, Car car){
		this.mContext = context;
		this.myApp = (MyApp) ((Activity) mContext).getApplication();
		this.activity = (Activity) context;
		this.car = car;
		Log.d("TAXI_PASSENGER", "Thread DeleteCollectTask started...");
	}
	@Override
	public void run() 
	{
		if(!Thread.currentThread().isInterrupted())
		{ 
			HttpClient httpclient = new DefaultHttpClient();
			Passenger passenger = myApp.getCurPassenger();
			String url = mContext.getResources().getString(R.string.api_http_url);
			// The parameters are appended to the base string as they are. The user and driver ids
			// go in as their plain string form.
			url = new StringBuilder(url).append("&__from=android&module=User&action=AbolirDriverStore").
					append("&userID=").append(passenger.getId()).
					append("&driversID=").append(car.getDriversID()).
					toString();

			Log.d("TAXI_PASSENGER", "url:" + url);
			HttpGet request = new HttpGet(url);
			Message msg = new Message();
			// 703 is what the handler receives when the request or JSON parsing throws.
			msg.what = 703;
			try
			{
				// BasicResponseHandler throws for HTTP statuses of 300 and above, so those replies
				// also end in the catch block with 703.
				String response = httpclient.execute(request,new BasicResponseHandler());
				Log.d("TAXI_PASSENGER", "response text:" + response);
				if (response != null) 
				{
					response = response.trim();
					JSONObject json = new JSONObject(response);  
					String result = json.getString("Result");

					// Mapping: US0015 gives 201, US0016 gives 203, and any other Result value
					// gives 202.
					if(result.equals("US0015"))
					{
						msg.what = 201;
					}
					else if(result.equals("US0016"))
					{
						msg.what = 203;
					}
					else
					{
						msg.what = 202;
					}
				}  

			} catch (Exception e) 
			{
				e.printStackTrace();
			}finally{
				((ActivityCollectList) activity).getHandler().sendMessage(msg);
			}
		}
	}
}
