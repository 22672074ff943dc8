/*
 * Polls the server for a running order's trip progress. run() posts the driver and order IDs with
 * the best known position, then copies distance, price, status and pay type from the JSON reply
 * into the shared TaxiOrder. It asks OrderOnHandlerActivity to redraw and finally sends a code to
 * that activity's handler. The TaxiOrder passed in is changed in place, so the caller sees the
 * updates. The context must be that activity, because both the redraw call and the handler are
 * reached through casts.
 */
package com.ralveren.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.activity.OrderOnHandlerActivity;
import com.ralveren.taxi.passenger.entity.Driver;
import com.ralveren.taxi.passenger.entity.TaxiOrder;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;
import com.ralveren.taxi.passenger.util.StreamUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GainDistancePriceTask implements Runnable ,Constant{
	Context mContext;
	MyApp myApp;
	Activity activity;

	private Driver driver;
	private int carTypeId;
	private TaxiOrder taxiOrder;
	String driverId;
	String orderId;

	public GainDistancePriceTask(Context context,TaxiOrder taxiOrder) {
		this.mContext = context;
		this.myApp = (MyApp) ((Activity) mContext).getApplication();
		this.activity = (Activity) context;
		this.taxiOrder=taxiOrder;
	}
	@Override
	public void run() {
		if (!Thread.currentThread().isInterrupted()) {
			
			driver=taxiOrder.getDriver();
			driverId=String.valueOf(driver.getDriverId());
			orderId=taxiOrder.getOrderId();
			// The driver's stored coordinates are only a fallback. The app's current location
			// replaces them whenever one is known.
			String longtitude=String.valueOf(driver.getLongi());
			String latitude=String.valueOf(driver.getLati());
			String url=mContext.getResources().getString(R.string.api_http_url)+"/taxi_passenger/query_driver_location.jsp";
			Message msg=new Message();
			// 4003 remains when the reply is null or empty.
			msg.what=4003;
			Map<String,String> param=new HashMap<String, String>();
			param.put("driverId", driverId);
			param.put("orderId", orderId);
			BDLocation bdLocation = myApp.getCurLocation();
			if (bdLocation!=null) {
				longtitude=bdLocation.getLongitude()+"";
				latitude=bdLocation.getLatitude()+"";
			}
			param.put("longtitude", longtitude);
			param.put("latitude", latitude);
			String result = StreamUtil
					.sendHttpClientPOSTRequestString4ReturnId(url, param, "utf-8");
			
			Log.e("行驶中的距离和价格","url ==== "+mContext.getResources().getString(R.string.api_http_url)+"/taxi_passenger/query_driver_location.jsp?driverId="+driverId+"&orderId="+orderId+"&longtitude="+longtitude+"&latitude="+latitude);
			
			// A reply containing "error" anywhere counts as a failure and gives 703, and no JSON
			// parsing is attempted.
			if (result!=null && result.indexOf("error")>-1) {
				msg.what=703;
			}else if (result!=null && !result.equals("")) {
				// This local variable shadows the field. The field keeps the order's driver, while
				// showDistancePrice gets the driver parsed from the reply, or null when the reply
				// has no "driver" key.
				Driver driver = null;
				try {
					JSONObject obj = new JSONObject(result);
					if (obj.has("driver")) {
						driver=new Driver(obj.getJSONObject("driver"));
					}
					
					if (obj.has("distance")) {
						taxiOrder.setRealtimedistance(obj.getString("distance"));
					}
					if (obj.has("price")) {
						taxiOrder.setRealtimeprice(Double.valueOf(obj.getString("price")));
					}
					if (obj.has("orderStatus")) {
						taxiOrder.setStatus(obj.getString("orderStatus"));
					}
					if (obj.has("payType")) {
						taxiOrder.setPayType(obj.getString("payType"));
					}
					((OrderOnHandlerActivity) activity).showDistancePrice(driver);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// 4001 is set even when parsing stopped partway. Fields copied before the failure
				// keep their new values and the rest keep their old ones.
				msg.what = 4001;
			}
			((OrderOnHandlerActivity) activity).getHandler()
				.sendMessage(msg);
		}
	}

}
