/*
 * Authenticates a phone number over HTTPS and, on success, stores a new current passenger in MyApp
 * before notifying ActivityLogin. The constructor reads companyid from resources. run posts the
 * query through HttpsUtil, reads the Result field of the JSON reply and turns it into a Message
 * code for the login screen's handler.
 */
package com.ralveren.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.activity.ActivityLogin;
import com.ralveren.taxi.passenger.entity.Passenger;
import com.ralveren.taxi.passenger.util.CommMethod;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticatePhoneRegisterTask implements Runnable,Constant {
	Context mContext;
	MyApp myApp;
	ActivityLogin activity;
	private String phoneNum;
	private String key;
	private int type;
	private String companyid;

	public AuthenticatePhoneRegisterTask(Context context, String phoneNum,
			String key, int type) {
		mContext = context;
		myApp = (MyApp) ((Activity) mContext).getApplication();
		// The Context must be an ActivityLogin, because both the companyid lookup and the final
		// handler call go through this field.
		activity = (ActivityLogin) context;
		this.phoneNum = phoneNum;
		this.key = key;
		this.type = type;
		companyid = activity.getResources().getString(R.string.companyid);
		Log.d("TAXI_PASSENGER", "Thread SendAuthCodeTask started...");
	}

	public void run() {
		if (!Thread.currentThread().isInterrupted()) {
			String https = mContext.getResources().getString(
					R.string.api_https_url);
			// The key, phone number, type and companyid are concatenated into the query without
			// encoding.
			String query = "__from=android&module=User&action=AuthenticatePhoneRegister&key="
					+ key
					+ "&PhoneNo="
					+ phoneNum
					+ "&type="
					+ type
					+ "&companyid=" + companyid;
			System.out.println("query:" + query);
			String response = HttpsUtil.sendHttpsReturnString(https, query);

			Message msg = new Message();
			// response is dereferenced directly, so run relies on HttpsUtil returning a non-null
			// string.
			if (response.equals("error")) { 
				msg.what = 10000;    //网络异常
			} else {
				try {
					JSONObject jsonObj = new JSONObject(response);
					if (jsonObj.has("Result")) {
						String result = jsonObj.getString("Result");
						if (!CommMethod.isEmpty(result)) {
							// Any Result containing SM0 is treated as a status code; anything else
							// is read as "id,phone".
							if (result.indexOf("SM0") > -1) {
								msg.what = SMresultEnum.getCodeIntByCode(result);
							} else {
								if (result.indexOf(",")>-1) {
									// For example, "42,5550100" gives id 42 and phone 5550100,
									// sets the current passenger and yields 20002; a Result with
									// no comma leaves what at 0.
									String[] array = result.split(",");
									if(array!=null&&array.length>1) {
										Passenger passenger = new Passenger();
										passenger.setId(array[0]);
										passenger.setPhoneNum(array[1]);
										myApp.SetCurPassenger(passenger);
										msg.what = 20002;
									}
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			System.out.println("====:" + response);
			activity.getHandler().sendMessage(msg);
		}
	}
}
