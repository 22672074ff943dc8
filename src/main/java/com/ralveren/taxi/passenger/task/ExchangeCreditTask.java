/*
 * Redeems one store item for credit on a background thread. run() posts a form-encoded purchase
 * request built from the current passenger, the item and the delivery details, then turns the
 * reply into a message code for the ExchangeCreditActivity handler. The constructor must be given
 * that activity as its context, because the context is cast to Activity to reach the app object
 * and cast again later to reach the handler. Each run that starts sends exactly one message, from
 * the finally block, whatever the outcome.
 */
package com.ralveren.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.activity.ExchangeCreditActivity;
import com.ralveren.taxi.passenger.entity.MaterialDetail;
import com.ralveren.taxi.passenger.entity.Passenger;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Title: ExchangeCreditTask.java
 * @Package com.ralveren.taxi.passenger.task
 * @Description:积分兑换商品
 */
public class ExchangeCreditTask implements Runnable,Constant {
	Context mContext;
	MyApp myApp;
	Activity activity;
	private MaterialDetail materialDetail;
	String name,address,phone,marks;

	

	/**
	 * context must be an Activity whose application is MyApp. The four strings are sent unchanged
	 * as the name, address, phone and marks form fields.
	 */
	public ExchangeCreditTask(Context context,MaterialDetail materialDetail,String name,String address,String phone,String marks) {
		this.mContext = context;
		this.myApp = (MyApp) ((Activity) mContext).getApplication();
		this.activity = (Activity) context;
		this.materialDetail = materialDetail;
		this.name = name;
		this.address = address;
		this.phone = phone;
		this.marks  = marks;
		Log.d("TAXI_PASSENGER", "Thread "+"ExchangeCreditTask"+" started...");
	}
	@Override
	public void run() {
		// If the thread is already interrupted, no request is made and the handler gets no
		// message.
		if (!Thread.currentThread().isInterrupted()) {
			HttpClient httpclient = new DefaultHttpClient();
			Passenger passenger = myApp.getCurPassenger();
			String httpUrl = mContext.getResources().getString(R.string.api_http_url);
			 HttpPost httpRequest = new HttpPost(httpUrl);
			 List<NameValuePair> params = new ArrayList<NameValuePair>();
			 params.add(new BasicNameValuePair("module","KongtouStore"));
			 params.add(new BasicNameValuePair("action","MaterialEntityPurchase"));
			 params.add(new BasicNameValuePair("userID", passenger.getId()));
			 params.add(new BasicNameValuePair("materialID", materialDetail.getMaterialID()));
			 // The quantity is fixed at one. chargeKingtou is copied from the item's own amount
			 // rather than computed here.
			 params.add(new BasicNameValuePair("amounts", "1"));
			 params.add(new BasicNameValuePair("chargeKingtou", materialDetail.getKingtouAmount()));
			 params.add(new BasicNameValuePair("name", name));
			 params.add(new BasicNameValuePair("address", address));
			 params.add(new BasicNameValuePair("phone", phone));
			 params.add(new BasicNameValuePair("marks", marks));
			Message msg = new Message();
			// 703 is the fallback code. It stays when the request or the JSON parsing throws,
			// because both catch blocks only print the stack trace.
			msg.what = 703;
			HttpResponse httpResponse;
            try {
            	// Encoding as UTF-8 keeps non-ASCII names and addresses intact in the form body.
            	HttpEntity httpentity = new UrlEncodedFormEntity(params,"utf-8");
                httpRequest.setEntity(httpentity);
                httpResponse = httpclient.execute(httpRequest);
            	if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String response = EntityUtils.toString(httpResponse
							.getEntity());
					Log.d("TAXI_PASSENGER", "response text:"+response);
				
					
					if (response!= null) {
						response = response.trim();
						
							JSONObject jsonObj = new JSONObject(response);
							// getString throws JSONException when "Result" is absent, and that
							// leaves the code at 703.
							String result =jsonObj.getString("Result");
							// Only four Result values have their own message. Any other value, for
							// example "XX9999", falls through to 202.
							if (result.equals("KS0001")) {
								//您还没有登录
								msg.what = 501;
							}else if (result.equals("KS0002")) {
								/*您的积分不足*/
								msg.what = 502;
							}else if (result.equals("PK0005")) {
								//该商品已下架或不存在
								msg.what = 505; 
							}else if (result.equals("PK0008")) {
								//不能购买自己的商品
								msg.what = 508; 
							}else {
								// 数据错误
								msg.what = 202; 
							}
							
						}
						
					
					
					
				} else {
					// Any non-200 status, such as 500, gives 202 without the body being read.
					msg.what = 202; //数据错误
				}
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
            
				
					e.printStackTrace();
			
			}finally{
				((ExchangeCreditActivity) activity).getHandler().sendMessage(msg);
			}
	
				
				

				
	}
 }

}
