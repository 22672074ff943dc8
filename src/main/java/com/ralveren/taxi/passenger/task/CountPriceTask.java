/*
 * Asks the server for a trip price and hands the result to the order-confirmation screen. The
 * constructor captures the calling Activity and its MyApp, and run() should execute off the UI
 * thread because it makes a blocking HTTP POST to count_price.faces. The request carries distance,
 * minutes, car type and the current passenger id. On a parsed reply, the price strings are stored
 * on the OrderComfirmActivity before a message is sent to its handler, so the handler can read
 * them. One message is sent per run, whatever the outcome.
 */
package com.ralveren.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.activity.OrderComfirmActivity;
import com.ralveren.taxi.passenger.entity.Passenger;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;
import com.ralveren.taxi.passenger.util.StreamUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CountPriceTask implements Runnable, Constant{
	Context mContext;
	MyApp myApp; 
	Activity activity;
	String distance;
	String useMinute;
	private int carTypeId;
	private int type=1;
	/**
	 * The context must be an Activity whose application is MyApp; run() later casts the same
	 * object to OrderComfirmActivity.
	 */
	public CountPriceTask(Context context, String distance_meter,int carTypeId,String useMinute){
		this.mContext = context;
		this.myApp = (MyApp) ((Activity) mContext).getApplication();
		this.activity =(Activity) context;
		this.distance = distance_meter;
		this.carTypeId=carTypeId;
		this.useMinute=useMinute;
		Log.d("TAXI_PASSENGER", "Thread CountPriceTask started...");
	}
	@Override
	public void run()
	{
		if(!Thread.currentThread().isInterrupted())
		{  
			String httpUrl = new StringBuilder(mContext.getResources().getString(R.string.api_http_url))
					.append("/taxi_passenger/count_price.faces").toString();

			// The code 4003 stays in place for a null reply, an "error" reply or unparseable JSON;
			// only a fully parsed reply switches it to 1072.
			Message msg = new Message();
			msg.what = 4003;

			Passenger curPassenger = myApp.getCurPassenger();
			Log.e("passengerId", "passengerId ==="+curPassenger.getId());
			
			Map<String,String> params = new HashMap<String,String>();
			params.put("distance", distance);
			params.put("useMinute", useMinute);
			// The int is turned into text by concatenation, so car type 2 is sent as "2".
			params.put("carTypeId", carTypeId+"");
			params.put("passengerId", myApp.getCurPassenger().getId());
			Log.e("获取价格", "url =========="+mContext.getResources().getString(R.string.api_http_url)+"/taxi_passenger/count_price.faces?distance="+distance+"&useMinute="+useMinute+"&passengerId="+myApp.getCurPassenger().getId()+"&carTypeId="+carTypeId);

			String response =  StreamUtil.sendHttpClientPOSTRequestString4ReturnId(httpUrl, params, "utf-8");
			Log.d("TAXI_PASSENGER", "response text:" + response);
			String countPrice=null;
			// It stays null when the reply has no couponPrice key, and that null is what
			// setCouponPrice receives.
			String couponPrice= null;
			if (response != null) 
			{
				response = response.trim(); 
				if (response.equals("error")) 
				{
					msg.what = 4003;
				} 
				else
				{
					JSONObject object;
					try {
						object = new JSONObject(response);
						// getString throws JSONException when countPrice is missing, which skips
						// both setters and leaves the code at 4003.
						countPrice=object.getString("countPrice");
						if (object.has("couponPrice")) 
						{
							couponPrice=object.getString("couponPrice");
						}
						((OrderComfirmActivity) activity).setCountPrice(countPrice);
						((OrderComfirmActivity) activity).setCouponPrice(couponPrice);
						// This is set only after both setters have run, so a handler reacting to
						// 1072 finds the prices already stored.
						msg.what=1072;
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			((OrderComfirmActivity) activity).getHandler().sendMessage(msg);
		}
	}  
}
