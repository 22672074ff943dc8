/*
 * Queries the server for a driver's position and order status, then hands both to the pickup
 * screen. One constructor takes an order id and leaves fromActivity null; the other takes
 * fromActivity and leaves orderId at 0. run() adds the passenger's last location from MyApp to a
 * GET request, parses an optional driver object and an order status from the reply, and posts
 * OrderGetOnActivity.searchDistance to the UI thread. That last step happens only when
 * fromActivity is null.
 */
package com.ralveren.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.activity.OrderGetOnActivity;
import com.ralveren.taxi.passenger.entity.Driver;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class DriverLocationTask implements Runnable, Constant{
	Context mContext;
	MyApp myApp; 
	Activity activity;
	private String driverId;
	private int orderId;
	private String fromActivity;

	/**
	 * This form is the one that delivers results: fromActivity stays null, so run() calls
	 * OrderGetOnActivity.searchDistance.
	 */
	public DriverLocationTask(Context context, String driverId, int orderId){
		this.mContext = context;
		this.myApp = (MyApp) ((Activity) mContext).getApplication();
		this.activity = (Activity) context;
		this.driverId = driverId;
		this.orderId = orderId;
	}
	/**
	 * With this form orderId is sent as 0, and the parsed reply reaches no screen unless
	 * fromActivity is null.
	 */
	public DriverLocationTask(Context context, String driverId,String fromActivity){
		this.mContext = context;
		this.myApp = (MyApp) ((Activity) mContext).getApplication();
		this.activity = (Activity) context;
		this.driverId = driverId;
		this.fromActivity = fromActivity;
	}
	@Override
	public void run()
	{
		if(!Thread.currentThread().isInterrupted())
		{  
			Message msg = new Message();
			msg.what = 4003;

			HttpClient httpclient = new DefaultHttpClient(); 
			String url = mContext.getResources().getString(R.string.api_http_url);
			BDLocation bdLocation = myApp.getCurLocation();
			String longti = null;
			String lati = null;
			// Without a known location both values stay null, and StringBuilder writes them as the
			// text "null" in the query.
			if(bdLocation!=null)
			{
				longti = bdLocation.getLongitude()+"";
				lati = bdLocation.getLatitude()+"";
			}

			url = new StringBuilder(url).
					append("/taxi_passenger/query_driver_location.jsp?").
					append("driverId=").append(driverId).
					append("&longtitude=").append(longti).
					append("&latitude=").append(lati).
					append("&orderId=").append(orderId).toString();
			System.out.println("url:" + url);   
			HttpGet request;
			try {
				request = new HttpGet(url);
				String response = httpclient.execute(request,new BasicResponseHandler());
				response = response.trim();
				// Any body that contains "error" anywhere counts as a failure, not only a body
				// equal to it.
				if(response!=null&&response.indexOf("error")>-1)
				{
					msg.what = 703;
				}
				else
				{
					JSONObject obj = new JSONObject(response); 
					if(obj!=null)
					{
						Driver driver = null;
						if(obj.has("driver"))
						{
							// Without a "driver" key, driver stays null and is passed on as null.
							driver = new Driver(obj.getJSONObject("driver"));  
						}
						// The status defaults to "0" when the reply omits orderStatus.
						String orderStatus = "0";
						if(obj.has("orderStatus"))
						{
							orderStatus = obj.getString("orderStatus");     
						}
						if(fromActivity==null){
							// These final copies let the lambda capture them, since driver is
							// reassigned above and so is not effectively final.
							final Driver d = driver;
							final String status = orderStatus;
							// searchDistance runs on the UI thread, and its RuntimeExceptions are
							// caught inside the Runnable so they are only printed.
							activity.runOnUiThread(() -> {
								try {
									((OrderGetOnActivity) activity).searchDistance(d, status);
								} catch (RuntimeException e) {
									e.printStackTrace();
								}
							});
						}else if(fromActivity != null){
							if(fromActivity.equals("OrderDetailActivity")){
								//暂时没有
							}
						}
					}
				} 
			} 
			catch (Exception e)
			{
				// Network and JSON failures are only printed, and nothing is delivered to the
				// activity.
				e.printStackTrace();  
			}
		}
	}  
}
