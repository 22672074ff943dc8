/*
 * Removes a driver from the current passenger's saved drivers with a GET request and reports the
 * outcome to whichever screen started it. The constructor captures the calling Activity and the
 * MyApp application object. run is meant for a background thread: it builds the URL from the
 * api_http_url resource, the current passenger's id and the driver id, then turns the reply into a
 * Message code. The message goes to the handler of the Activity named by fromActivity, so the
 * Context passed in must be an Activity of that matching class or the cast throws.
 */
package com.ralveren.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.activity.ActivityCollectList;
import com.ralveren.taxi.passenger.activity.ActivitycarDetails;
import com.ralveren.taxi.passenger.activity.Activityqxorder;
import com.ralveren.taxi.passenger.activity.FreeRide;
import com.ralveren.taxi.passenger.activity.MyOrderHistoryListActivity;
import com.ralveren.taxi.passenger.activity.StatusFinishOrder;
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

/**
 * 删除司机到收藏夹的线程
 */
public class AbolirDriverStoreTask implements Runnable,Constant {
	Context mContext;
	MyApp myApp;
	Activity activity;
	private String driverId;
	/**
	 * Screen class name that run uses to pick the handler; a value matching none of the six names
	 * means no message is sent at all.
	 */
	private String fromActivity; 
	
	public AbolirDriverStoreTask(Context context,String driverId ,String fromActivity) {
		mContext = context;
		// The Context must be an Activity whose application object is MyApp, or this cast throws.
		myApp = (MyApp)((Activity)mContext).getApplication();
		activity = (Activity)context;
		this.driverId = driverId;
		this.fromActivity = fromActivity;
	    Log.d("TAXI_PASSENGER", "Thread AbolirDriverStoreTask started...");
	} 

	public void run() {
		// If the thread is already interrupted, the request is skipped and no message is sent.
		if (!Thread.currentThread().isInterrupted()) {	
			Passenger curPassenger = myApp.getCurPassenger();
			HttpClient httpclient = new DefaultHttpClient();
			String url = mContext.getResources().getString(R.string.api_http_url);
			
			url += "&module=User&action=AbolirDriverStore&userID="+curPassenger.getId();
			 
			url += "&driversID="+driverId;
			System.out.println("url:"+url);                                                                                             
			String response = null;
			// If execute throws, what keeps the Message default of 0, because 10000 is only
			// assigned after a reply arrives.
			Message msg = new Message();
			try { 
				HttpGet request = new HttpGet(url);
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				response = httpclient.execute(request, responseHandler);
				Log.d("TAXI_PASSENGER", "response text:"+response);
				 
			 	response = response.trim();
			 	// 10000 is the fallback code: a body containing "error", JSON without Result, an
			 	// unrecognised Result or unparseable JSON all leave it in place.
			 	msg.what = 10000;
			 	if (response.indexOf("error")>-1) {
		 			msg.what = 10000;
			 	}
			 	else{  
			 		JSONObject jsonObj;  
					try {
						jsonObj = new JSONObject(response);  
						if(jsonObj.has("Result"))
		  	 		{
				 			String result = jsonObj.getString("Result");
				 			// Only two Result codes are mapped: US0015 gives 41103 and US0016
				 			// gives 41104.
				 			if(result.equals("US0015"))
				 			{
				 				msg.what = 41103;
				 			}
				 			else if (result.equals("US0016")) 
				 			{ 
				 				msg.what = 41104; 
							} 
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
				// Dispatch happens after the try block, so a code is posted even when the request
				// failed.
				if(fromActivity.equals("FreeRide"))
				{
					((FreeRide)activity).getHandler().sendMessage(msg);
				}
				else if(fromActivity.equals("MyOrderHistoryListActivity"))
				{
					MyOrderHistoryListActivity  myOrderHistoryListActivity= (MyOrderHistoryListActivity)activity;
				    myOrderHistoryListActivity.getHandler().sendMessage(msg);
				}
				else if(fromActivity.equals("ActivityCollectList"))
				{
					ActivityCollectList  activityCollectList= (ActivityCollectList)activity;
				    activityCollectList.getHandler().sendMessage(msg);
				}
				else if(fromActivity.equals("ActivitycarDetails"))
				{
					ActivitycarDetails activitycarDetails = (ActivitycarDetails)activity;
					activitycarDetails.getHandler().sendMessage(msg);
				}
				else if(fromActivity.equals("Activityqxorder"))
				{
					Activityqxorder  activityqxorder= (Activityqxorder)activity;
				    activityqxorder.getHandler().sendMessage(msg);
				}
				else if(fromActivity.equals("StatusFinishOrder"))
				{
					StatusFinishOrder statusFinishOrder=(StatusFinishOrder)activity;
					statusFinishOrder.getHandler().sendMessage(msg);
				}
		}
	}
}
