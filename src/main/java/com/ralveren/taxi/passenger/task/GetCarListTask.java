/*
 * Loads the online drivers near a point. run() builds a GET URL from the coordinates, the city of
 * the app's current location and the optional car and service types. It parses the JSON array into
 * Driver objects, stores them as the app's current driver list and notifies either
 * OrderWaitingActivity or HomeActivity. The list is stored in the finally block, so every run
 * replaces the app's list, with an empty or partly filled list after a failure. Which screen is
 * notified depends only on the fromActivity string.
 */
package com.ralveren.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.activity.HomeActivity;
import com.ralveren.taxi.passenger.activity.OrderWaitingActivity;
import com.ralveren.taxi.passenger.entity.Driver;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Package com.ralveren.taxi.passenger.task
 */
public class GetCarListTask implements Runnable,Constant {
	Context mContext;
	MyApp myApp;
	Activity activity;
	private String lati; 
	private String longti;
	private String fromActivity;
	private String carTypeId;
	private String type;

	private String phoneNum;
	private String pwd;
	private String companyid;

	/**
	 * Sets only the context and the app. The activity, the coordinates and fromActivity stay null.
	 */
	public GetCarListTask(Context context) {
		this.mContext = context;
		this.myApp = (MyApp) ((Activity) mContext).getApplication();
		Log.d("TAXI_PASSENGER", "Thread "+"GetCarListTask"+" started...");
	}

	public GetCarListTask(Context context, String lati, String longti , String fromActivity) {
		this.mContext = context;
		this.myApp = (MyApp) ((Activity) mContext).getApplication();
		this.activity = (Activity) context;
		this.lati = lati;
		this.longti = longti;
		this.fromActivity=fromActivity;
		Log.d("TAXI_PASSENGER", "Thread "+"GetCarListTask"+" started...");
	}
	
	/**
	 * carTypeId and type are optional filters. Passing null for either leaves it out of the URL.
	 */
	public GetCarListTask(Context context, String lati, String longti, String carTypeId, String fromActivity, String type) {
		this.mContext = context;
		this.myApp = (MyApp) ((Activity) mContext).getApplication();
		this.activity = (Activity) context;
		this.lati = lati;
		this.carTypeId=carTypeId;
		this.longti = longti;
		this.fromActivity=fromActivity;
		this.type = type;
		Log.d("TAXI_PASSENGER", "Thread "+"GetCarListTask"+" started...");
	}

	@Override
	public void run() {

		if (!Thread.currentThread().isInterrupted()) {
			Message msg = new Message();
			msg.what = 4003;
			List<Driver> driverList = new ArrayList<Driver>();
			
			HttpClient httpclient = new DefaultHttpClient();
			String url = mContext.getResources().getString(R.string.api_http_url);
			// Without a current location, the city code is sent empty.
			String cityCode = "";
			if (myApp.getCurLocation()!=null) {
				cityCode = myApp.getCurLocation().getCityCode();
			}
			System.out.println("carTypeId:"+carTypeId);
			// The values are joined into the URL without encoding. For example, longti "120.1",
			// lati "30.2" and carTypeId "2" produce
			// "...?longtitude=120.1&latitude=30.2&cityCode=...&carTypeId=2".
			url += "/taxi_passenger/online_drivers_list_android.faces?longtitude="+longti+"&latitude="+lati+"&cityCode="+cityCode;
			if (carTypeId!=null) {
				url +="&carTypeId="+carTypeId;
			}
			if (type!=null) {
				url +="&serviceType="+type;
			}
			System.out.println("url:"+url);
			
			try {
				HttpGet request = new HttpGet(url);
				// BasicResponseHandler returns the body as a string. It throws for status codes of
				// 300 and above, and the catch then leaves the code at 4003.
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				String response = httpclient.execute(request, responseHandler);
				Log.d("TAXI_PASSENGER", "response text:"+response);
				response = response.trim();
				// A body containing "error" gives 703 and leaves the list empty.
				if (response != null && response.indexOf("error")>-1) {
					msg.what = 703;
				}else {
					JSONArray array = new JSONArray(response);
					if (array!=null&&array.length()>0) {
						Driver driver;
						System.out.println("array.length=="+array.length());
						for (int i = 0; array!=null&&array.length()>0&&i < array.length(); i++) {
							JSONObject obj = (JSONObject) array.opt(i);
							driver = new Driver(obj);
							driverList.add(driver);
						}
						
					}
					// An empty array also reaches here, so 701 can arrive together with an empty
					// driver list.
					msg.what = 701;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				myApp.setCurDriverList(driverList);
				// Only these two names get a message. Any other value sends nothing, although the
				// driver list is still replaced.
				if (fromActivity.equals("OrderWaitingActivity")) {
					((OrderWaitingActivity) activity).getHandler().sendMessage(msg);
				}else if(fromActivity.equals("HomeActivity")){
					((HomeActivity) activity).getHandler().sendMessage(msg);
				}
			}
		}
	}

}
