/*
 * Records a payment for an order on the server by HTTP GET, with the order id, pay status, pay
 * mode and wallet value appended to api_http_url. The JSON "Result" code in the reply is mapped to
 * a Message code. The fromActivity string picks which of two activities' handlers receives the
 * message, so the context must be an instance of the class that string names.
 */
package com.ralveren.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.activity.PayResultActivity;
import com.ralveren.taxi.passenger.activity.WallectPayWayActivity;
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
 * 支付记录任务类
 * @see com.ralveren.taxi.passenger.activity.WallectPayWayActivity 
 * @see com.ralveren.taxi.passenger.activity.PayResultActivity 
 */
public class PayRecordTask implements Runnable, Constant {
	
	Context mContext;
	MyApp myApp;
	Activity activity;
	private String wallet;
	private String payStatus;
	private String payModel;
	/**
	 * This must be exactly "PayResultActivity" or "WallectPayWayActivity". With any other value
	 * run() sends no message, and a null value throws at the comparison.
	 */
	private String fromActivity;
	private String orderId;
    /**
     * 支付记录
     * @param context
     * @param wallet 余额
     * @param payStatus 支付状态
     * @param payModel 支付方式
     * @param fromActivity 来自于哪个Activity的请求
     * @param orderId 订单号
     */
	public PayRecordTask(Context context, String wallet, String payStatus, String payModel, String fromActivity, String orderId) {
		this.mContext = context;
		myApp = (MyApp) ((Activity) mContext).getApplication();
		activity = (Activity) context;
		this.wallet = wallet;
		this.payStatus = payStatus;
		this.payModel = payModel;
		this.fromActivity = fromActivity;
		this.orderId = orderId;
		Log.d("TAXI_PASSENGER", "Thread PayRecordTask started...");
	}

	@Override
	public void run() {
		if (!Thread.currentThread().isInterrupted()) {
			// A new client is created on every run, and nothing is shared between tasks.
			HttpClient httpclient = new DefaultHttpClient();
			String url = mContext.getResources().getString(R.string.api_http_url);
			url += "&module=Pocket&action=PayRecord";
			url += "&orderID=" + orderId;
			url += "&payStatus=" + payStatus;
			url += "&payMode=" + payModel;
			url += "&wallet=" + wallet;
			System.out.println("url:" + url);
			Message msg = new Message();
			// The code 10000 stays in place on any exception, on a JSON error, or when the Result
			// code is not one of the four listed below.
			msg.what = 10000;
			try {
				HttpGet request = new HttpGet(url);
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				// BasicResponseHandler throws a ClientProtocolException subclass for non-2xx
				// statuses, which the catch below absorbs.
				String response = httpclient.execute(request, responseHandler);
				Log.d("TAXI_PASSENGER", "response text:" + response);
				response = response.trim();
				// This matches "error" anywhere in the text, not only as the whole reply.
				if (response.indexOf("error") > -1) {
					msg.what = 10000;
				} else {
					try {
						// getString throws JSONException when "Result" is missing. For example,
						// {"Result":"PK0002"} gives 40002.
						String result = new JSONObject(response).getString("Result");
						if(result.equals("PK0001")){
							msg.what = 40001;
						}else if(result.equals("PK0002")){
							msg.what = 40002;
						}else if(result.equals("PK0006")){					
							msg.what = 40006;
						}else if(result.equals("PK0007")){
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
			if(fromActivity.equals("PayResultActivity")){
				((PayResultActivity)activity).getHandler().sendMessage(msg);
			}else if(fromActivity.equals("WallectPayWayActivity")){
				((WallectPayWayActivity)activity).getHandler().sendMessage(msg);
			}		
		}
	}
}
