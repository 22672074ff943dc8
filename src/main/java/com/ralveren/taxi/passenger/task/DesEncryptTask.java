/*
 * Sends a password to the server's DesEncrypt action and hands the encoded result back to the
 * calling screen. run() passes the password to StreamUtil.post under the name "text", executes the
 * request and reads Result from the JSON reply. A non-empty Result is URL-encoded and given to the
 * setPasswordDesEncrypt method of the Activity named by model. The same model string then picks
 * which handler receives the single status message.
 */
package com.ralveren.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.activity.ActivityLogin;
import com.ralveren.taxi.passenger.activity.ActivityRegister;
import com.ralveren.taxi.passenger.activity.ForgetPasswordNextActivity;
import com.ralveren.taxi.passenger.activity.WallectPayWayActivity;
import com.ralveren.taxi.passenger.util.CommMethod;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;
import com.ralveren.taxi.passenger.util.StreamUtil;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class DesEncryptTask implements Runnable, Constant {

	Context mContext;
	MyApp myApp;
	Activity activity;
	private String password;
	private String model;

	/**
	 * model must be "regist", "login", "forgetPasswordNext" or "updateWallect", matching the real
	 * type of context; any other value means no setter is called and no message is sent.
	 */
	public DesEncryptTask(Context context, String password,String model) {
		this.mContext = context;
		this.myApp = (MyApp) ((Activity) mContext).getApplication();
		this.activity = (Activity) context;
		this.password = password; 
		this.model=model;
		Log.d("TAXI_PASSENGER", "Thread SendAuthCodeTask started...");
	} 

	@Override
	public void run() {
		if (!Thread.currentThread().isInterrupted()) {
			HttpClient httpclient = new DefaultHttpClient();
			String url = mContext.getResources().getString(R.string.api_http_url);
			url = new StringBuilder(url).append("&module=Public&action=DesEncrypt").
					toString();
			Message msg = new Message();
			try {
				HttpPost request = StreamUtil.post(url, "text", password);
				String response = httpclient.execute(request,
						new BasicResponseHandler());
				// The body is trimmed so that a trailing newline does not stop the "error"
				// comparison or the JSON parse from matching.
				response = response.trim();
				// A literal "error" body maps to 10000. A thrown exception or missing Result
				// leaves what at 0.
				if (response.equals("error")) {
					msg.what = 10000;

				} else {
					try {
						JSONObject jsonObj = new JSONObject(response);
						if (jsonObj.has("Result")) {
							String result = jsonObj.getString("Result");
							if (!CommMethod.isEmpty(result)) {
								// URLEncoder turns characters such as '+', '/' and '=' into
								// percent escapes, so "a+b" is stored as "a%2Bb".
								result = URLEncoder.encode(result,"UTF-8");
								if(model.equals("regist"))
								{
									((ActivityRegister) activity)
							        .setPasswordDesEncrypt(result);
								}
								else if(model.equals("login"))
								{
									((ActivityLogin) activity)
							        .setPasswordDesEncrypt(result);
								}
								else if(model.equals("forgetPasswordNext"))
								{
									((ForgetPasswordNextActivity) activity)
							        .setPasswordDesEncrypt(result);
								}
								else if(model.equals("updateWallect"))
								{
								}

								// 20000 is set for every model once Result is non-empty, including
								// "updateWallect", which stores no value.
								msg.what = 20000;
							} else {
								// An empty Result gives 20001.
								msg.what = 20001;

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
			// This chain mirrors the setter chain above, with "updateWallect" routed to
			// WallectPayWayActivity's handler.
			if(model.equals("regist"))
			{
				((ActivityRegister) activity).getHandler().sendMessage(msg);
			}
			else if(model.equals("login"))
			{
				((ActivityLogin) activity).getHandler().sendMessage(msg);
			}
			else if(model.equals("forgetPasswordNext"))
			{
				((ForgetPasswordNextActivity) activity).getHandler().sendMessage(msg);
			}
			else if(model.equals("updateWallect"))
			{
				((WallectPayWayActivity) activity).getHandler().sendMessage(msg);
			}

		}
	}

}
