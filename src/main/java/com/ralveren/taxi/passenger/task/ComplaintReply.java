/*
 * Posts a passenger's reply to an existing complaint and tells ComplaintActivity whether the
 * server accepted it. run sends module, action, complaintID and the reply text as a UTF-8 form to
 * the api_http_url endpoint, then reads Result from the JSON reply. The handler is notified from a
 * finally block, so one message goes out for each run that passes the interrupt check.
 */
package com.ralveren.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.activity.ComplaintActivity;
import com.ralveren.taxi.passenger.entity.ComplaintEntibity;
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

public class ComplaintReply implements Runnable, Constant {

	Context mContext;
	MyApp myApp;
	Activity activity;
	ComplaintEntibity complaintEntibity;
	String complaintID;

	public ComplaintReply(Context context,
			ComplaintEntibity complaintEntibity, String complaintID) {
		mContext = context;
		myApp = (MyApp) ((Activity) mContext).getApplication();
		activity = (Activity) context;
		this.complaintEntibity = complaintEntibity;
		this.complaintID = complaintID;
		Log.d("TAXI_PASSENGER", "Thread ComplaintReply started...");
	}

	

	public void run() {
		if (!Thread.currentThread().isInterrupted()) {
			HttpClient httpclient = new DefaultHttpClient();
			String httpUrl = mContext.getResources().getString(
					R.string.api_http_url);
			HttpPost httpRequest = new HttpPost(httpUrl);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("module", "Complaint"));
			params.add(new BasicNameValuePair("action", "ComplaintionReply"));
			params.add(new BasicNameValuePair("complaintID", complaintID));
			// 留言内容
			params.add(new BasicNameValuePair("contentOfReply", complaintEntibity.getPassenger()));
			Message msg = new Message();
			// 703 remains when the POST throws IOException, or when the reply is not JSON or has
			// no Result field.
			msg.what = 703;
			try {
				HttpEntity httpentity = new UrlEncodedFormEntity(params,
						"utf-8");
				System.out.println("\ufffd\ufffd\ufffd\ufffd" + httpRequest);
				// The form entity must be attached before execute, otherwise the POST would go out
				// without the parameters.
				httpRequest.setEntity(httpentity);
				System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd" + httpRequest);
				HttpResponse httpResponse = httpclient.execute(httpRequest);
				System.out.println("\ufffd\ufffd\ufffd\ufffd" + httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String response = EntityUtils.toString(httpResponse.getEntity());
					Log.i("response", response);
					if (response != null) {

						response = response.trim();
						JSONObject jsonObj = new JSONObject(response);
						// CP0005 gives 40105 and any other Result gives 40101; a status other than
						// 200 gives 202 instead.
						if (jsonObj.getString("Result").equals("CP0005")) {
							msg.what = 40105;
						} else {
							msg.what = 40101;
						}
					}
				} else {
					msg.what = 202;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				// This is sent in finally, so every outcome reaches the handler and the Context
				// must be a ComplaintActivity.
				ComplaintActivity comActivity = (ComplaintActivity) activity;
				comActivity.getHandler().sendMessage(msg);

			}
		}
	}
}
