/*
 * Sends a text to the server's DesDecrypt action and stores the decoded result as the current
 * order's price. run() performs a blocking GET and reads Result from the JSON reply. A non-empty
 * Result gets a decimal point inserted before its last character, is parsed as a double and is
 * written to MyApp's current TaxiOrder. A message then goes to the handler of HomeActivity or
 * StatusNoFinishOrder, chosen by the fromActivity string.
 */
package com.ralveren.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.activity.HomeActivity;
import com.ralveren.taxi.passenger.activity.StatusNoFinishOrder;
import com.ralveren.taxi.passenger.entity.TaxiOrder;
import com.ralveren.taxi.passenger.util.CommMethod;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class DesDecryptTask implements Runnable, Constant {

	Context mContext;
	MyApp myApp;
	Activity activity;
	private String text;
	private String fromActivity;

	/**
	 * fromActivity must be exactly "HomeActivity" or "StatusNoFinishOrder" and must match the real
	 * type of context; any other value means no message is sent.
	 */
	public DesDecryptTask(Context context, String text,String fromActivity) {
		this.mContext = context;
		this.myApp = (MyApp) ((Activity) mContext).getApplication();
		this.activity = (Activity) context;
		this.text = text; 
		this.fromActivity = fromActivity;
		Log.d("TAXI_PASSENGER", "Thread DesDecryptTask started...");
	} 

	@Override
	public void run() {
		if (!Thread.currentThread().isInterrupted()) {
			HttpClient httpclient = new DefaultHttpClient();
			String url = mContext.getResources().getString(R.string.api_http_url);
			// text is appended to the query as given, after the API base and the action
			// parameters.
			url = new StringBuilder(url).append("&module=Public&action=DesDecrypt").
					append("&text=").append(text).
					toString();
			System.out.println("url:" + url);    
			// A new Message has what == 0, and it keeps that value when the request throws or the
			// JSON lacks Result.
			Message msg = new Message();
			try {
				HttpGet request = new HttpGet(url);
				String response = httpclient.execute(request,
						new BasicResponseHandler());
				Log.d("TAXI_PASSENGER", "response text:" + response);
				response = response.trim();
				// A literal "error" body maps to 10000.
				if (response.equals("error")) {
					msg.what = 10000;

				} else {
					System.out.println("response:" + response); 

					try {
						JSONObject jsonObj = new JSONObject(response);
						if (jsonObj.has("Result")) {
							String result = jsonObj.getString("Result");
							if (!CommMethod.isEmpty(result)) {
								// URL encoding leaves ASCII digits unchanged, so a numeric Result
								// such as "1250" passes through intact.
								result = URLEncoder.encode(result,"UTF-8");
								System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd"+result);
								TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
								try {
									// insert a decimal point before the last digit
									result = result.substring(0, result.length()-1)+"."+ result.substring(result.length()-1, result.length());
									System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\u0421\ufffd\ufffd\ufffd\ufffd"+result);
									// Worked example: "1250" becomes "125.0" and then 125.0. A
									// single character "5" becomes ".5", which parses to 0.5.
									double priceDouble = Double.parseDouble(result) ;
									
									taxiOrder.setPrice(priceDouble);
								} catch (NumberFormatException e) {
									// On a parse failure the order price is left untouched, but
									// the code is still set to 20007 below.
									System.out.println("\ufffd\ufffd\ufffd\u073d\ufffd\ufffd\u05eadouble\ufffd\ufffd\ufffd?"+result);
								}
							

								msg.what = 20007;
							} else {
								// An empty Result gives 200009.
								msg.what = 200009;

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
			// The handler is picked by comparing strings, so the cast succeeds only if
			// fromActivity names the Activity actually passed in.
			if(fromActivity.equals("HomeActivity"))
			{
				((HomeActivity) activity).getHandler().sendMessage(msg);
			}
			else if(fromActivity.equals("StatusNoFinishOrder"))
			{
				((StatusNoFinishOrder) activity).getHandler().sendMessage(msg);
			}

		}
	}

}
