/*
 * Cancels a reservation by HTTP POST to the cancel_reservation_order_url resource and reports the
 * result to ActivityReservationCancel's handler. The post carries the passenger id, the order id,
 * the account phone and the MD5 of the account password.
 */
package com.ralveren.taxi.passenger.util;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.activity.ActivityReservationCancel;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class CancelReservationTask implements Runnable,Constant{
   private Context mContext;
   private ActivityReservationCancel activityReservationCancel;
   private MyApp myApp;
   /**
    * Reservation order id, fixed at construction and sent as reservation_order_id.
    */
   private int orderId;
   public CancelReservationTask(Context mContext, int orderId) {
		this.mContext = mContext;
		this.orderId = orderId;
		activityReservationCancel = (ActivityReservationCancel)mContext;
		myApp = (MyApp) activityReservationCancel.getApplication();
		Log.d("TAXI_PASSENGER", "Thread CancelReservationTask started...");
	}
    @Override
	public void run() {
		if(Thread.currentThread().isInterrupted())
			return;
		
		HttpClient httpclient = new DefaultHttpClient();
		//以下为添加参数说明
		//passenger_id 乘客ID phone_num 手机号 password 密码(MD5处理过的)
		String url = mContext.getResources().getString(R.string.cancel_reservation_order_url);
		// 日志中不输出密码
		Log.d("TAXI_PASSENGER", "url:" + url);
		HttpPost request = StreamUtil.post(url, "passenger_id", myApp.getPassengerId(), "reservation_order_id", orderId,
				"phone_num", myApp.getAccount()[1], "password", MD5.makeMD5Str(myApp.getAccount()[2]));
		Message msg = new Message();
		// This default stands when the request completes but the trimmed body is not "ok",
		// including an empty body. A trimmed "ok" turns it into 2101.
		msg.what = 2102;
		try {
			String responseText = httpclient.execute(request, new BasicResponseHandler());
			Log.d("TAXI_PASSENGER", "response text:" + responseText);
			
			if((responseText!=null)&&(responseText.trim().equals("ok"))){
				msg.what = 2101;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			msg.what = 2103;
		} catch (IOException e) {
			e.printStackTrace();
			msg.what = 2103;
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = 2103;
		}finally{
			// The client's connection manager is shut down on every path. Sending the message in
			// finally gives the activity exactly one reply, even if the thread was interrupted
			// meanwhile.
			httpclient.getConnectionManager().shutdown();
			activityReservationCancel.getHandler().sendMessage(msg);
		}
	}
}
