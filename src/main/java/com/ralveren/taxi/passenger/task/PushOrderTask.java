/*
 * Asks the server to push an existing order to one chosen driver. It posts the current passenger's
 * credentials, the order id and the driver's phone number as a UTF-8 form to
 * pushOrderToDriver.faces. The reply text selects the Message code sent to OrderWaitingActivity's
 * handler. The context must be that activity, and MyApp must already hold a current passenger.
 */
package com.ralveren.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.activity.OrderWaitingActivity;
import com.ralveren.taxi.passenger.entity.Passenger;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * 推送订单任务类 (推送给选择的司机)
 * @see com.ralveren.taxi.passenger.activity.OrderWaitingActivity 
 */
public class PushOrderTask implements Runnable, Constant {

	Context mContext;
	MyApp myApp;
	Activity activity;
	String orderId;
	String driverPhoneNum;
    /**
     * 推送订单任务类
     * @param context 上下文
     * @param driverPhoneNum 司机手机号码
     * @param orderId 订单号
     */
	public PushOrderTask(Context context, String driverPhoneNum, String orderId) {
		this.mContext = context;
		myApp = (MyApp) ((Activity) mContext).getApplication();
		activity = (Activity) context;
		this.orderId = orderId;
		this.driverPhoneNum = driverPhoneNum;
		Log.d("TAXI_PASSENGER", "Thread PushOrderTask started...");
	}

	@Override
	public void run() {
		if (!Thread.currentThread().isInterrupted()) {		
			Message msg = new Message();
			// The code 4003 stays in place when the reply is neither "error" nor "ok", or when the
			// request throws.
			msg.what = 4003;

			HttpClient httpclient = new DefaultHttpClient();
			String url = mContext.getResources().getString(R.string.api_http_url);
			url += "/taxi_passenger/pushOrderToDriver.faces";
			
			// The passenger is read when run() executes, not when the task is built.
			Passenger curPassenger = myApp.getCurPassenger();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("phoneNum", curPassenger.getPhoneNum())); // 乘客手机号码
			params.add(new BasicNameValuePair("password", curPassenger.getPassword())); // 乘客密码

			params.add(new BasicNameValuePair("orderId", orderId));// 订单号
			params.add(new BasicNameValuePair("driverPhoneNum", driverPhoneNum));// 司机手机号码
			
			// 日志中隐藏密码
			System.out.println("url:" + url);
			
			try {
				HttpPost request = new HttpPost(url);
				request.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				String response = httpclient.execute(request, responseHandler);
				Log.d("TAXI_PASSENGER", "response text:" + response);
				response = response.trim();
				// Both checks compare the whole trimmed reply: "error" gives 703 and "ok" gives
				// 1070.
				if (response.equals("error")) {
					msg.what = 703;
				} else if (response.equals("ok")) {
					msg.what = 1070;
				}
			} catch (Exception e) {
				// Any failure, including a non-2xx status reported by BasicResponseHandler, is
				// only printed; the finally block still delivers the message.
				e.printStackTrace();
			} finally{
				((OrderWaitingActivity)activity).getHandler().sendMessage(msg);
			}
		}
	}
}
