/*
 * Submits a passenger complaint as a UTF-8 form POST to complaint.faces and reports the result to
 * PassengerComplaint. Either constructor records the Activity and the complaint text. run adds the
 * current passenger's phone number and password, the order id and the cancel reason, then maps the
 * HTTP status and the trimmed reply text to a Message code. Once the request is built, the finally
 * block notifies the handler whatever the outcome.
 */
package com.ralveren.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.activity.PassengerComplaint;
import com.ralveren.taxi.passenger.entity.ComplaintEntibity;
import com.ralveren.taxi.passenger.entity.Order;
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

public class Complaint implements Runnable, Constant {
	Order order;
	Context mContext;
	MyApp myApp;
	Activity activity;
	ComplaintEntibity complaintEntibity;
	String orderId, complaint, cancelReason;

	/**
	 * This form takes the complaint text from the entity's getPassenger and keeps the order, but
	 * leaves orderId and cancelReason null when run builds the form.
	 */
	public Complaint(Context context, ComplaintEntibity complaintEntibity,
			Order orderDetail) {
		order = orderDetail;
		mContext = context;
		myApp = (MyApp) ((Activity) mContext).getApplication();
		activity = (Activity) context;
		this.complaintEntibity = complaintEntibity;
		complaint = complaintEntibity.getPassenger(); // 乘客的投诉内容
		Log.d("TAXI_PASSENGER", "Thread EvaluationAddTask started...");
	}

	/**
	 * This form supplies the order id and cancel reason directly and sets no order.
	 */
	public Complaint(Context context, String orderId, String complaint,
			String cancelReason) {
		this.orderId = orderId;
		this.complaint = complaint;
		mContext = context;
		myApp = (MyApp) ((Activity) mContext).getApplication();
		activity = (Activity) context;
		this.cancelReason = cancelReason;
		Log.d("TAXI_PASSENGER", "Thread EvaluationAddTask started...");
	}

	public void run() {
		if (!Thread.currentThread().isInterrupted()) {
			HttpClient httpclient = new DefaultHttpClient();

			// run needs a current passenger in MyApp, because its phone number and password are
			// read before the try block.
			Passenger passenger = myApp.getCurPassenger();

			String httpUrl = mContext.getResources().getString(
					R.string.api_http_url);
			httpUrl = httpUrl + "/taxi_passenger/complaint.faces";
			HttpPost httpRequest = new HttpPost(httpUrl);

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("phoneNum", passenger
					.getPhoneNum()));
			params.add(new BasicNameValuePair("password", passenger
					.getPassword()));
			params.add(new BasicNameValuePair("orderId", orderId));
			params.add(new BasicNameValuePair("complaint", complaint));
			params.add(new BasicNameValuePair("reason", cancelReason));
			Message msg = new Message();
			// 703 is kept when the POST throws IOException; a status other than 200 gives 202.
			msg.what = 703;
			try {
				HttpEntity httpentity = new UrlEncodedFormEntity(params,
						"utf-8");
				httpRequest.setEntity(httpentity);
				HttpResponse httpResponse = httpclient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String response = EntityUtils.toString(httpResponse
							.getEntity());
					Log.i("response", response);
					if (response != null) {
						response = response.trim();
						// "forbidden" and "error" both map to 4003, "login_error" to 20010 and
						// "ok" to 4001; any other text keeps 703.
						if (response.equals("forbidden")) {
							msg.what = 4003; // 用户被禁用
						} else if (response.equals("login_error")) {
							msg.what = 20010; // 账号或密码错误
						} else if (response.equals("error")) {
							msg.what = 4003;
						} else if (response.equals("ok")) {
							msg.what = 4001;
						}
					}
				} else {
					msg.what = 202;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// This runs in finally, so the Context must be a PassengerComplaint for every
				// outcome.
				PassengerComplaint pc = (PassengerComplaint) activity;
				pc.getHandler().sendMessage(msg);

			}
		}

	}
}
