/*
 * Shows price rules by asking the server for the car types, then pricing sample trips for each
 * type. A background task fetches the list, calls count_price four times per type, builds one
 * text, and posts it to the handler with code 701. handleMessage shows that text, or clears the
 * view and shows a toast on any other code. For each type the quotes are: 0 m and 0 min (start
 * price), 5000 m, 10000 m, and 0 m with 1 min. The per-minute line is the 1-minute quote minus the
 * start price; for example, 10.0 and 10.5 give 0.5.
 */
package com.ralveren.taxi.passenger.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.entity.CarTypeData;
import com.ralveren.taxi.passenger.util.CommMethod;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;
import com.ralveren.taxi.passenger.util.StreamUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 计价规则: for each car type of getCarTypeList, the prices count_price gives for a few trips.
 */
public class ShowCountPriceActivity extends Activity implements Constant, Handler.Callback {
	private MyApp myApp;
	private Handler handler;
	private TextView rulesTv;

	public Handler getHandler() {
		return handler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_count_price);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		findViewById(R.id.backLayout).setOnClickListener(v -> finish());
		rulesTv = (TextView) findViewById(R.id.rulesTv);
		new Thread(new GetPriceRuleTask()).start();
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 701) {
			// msg.obj holds the full text built by GetPriceRuleTask.
			rulesTv.setText((String) msg.obj);
		} else {
			rulesTv.setText("");
			myApp.displayToast(msg.what == 20010 ? "登录失败" : "请求失败");
		}
		return false;
	}

	private class GetPriceRuleTask implements Runnable {
		@Override
		public void run() {
			Message msg = new Message();
			// 4003 is the default, so any exception, including a failed count_price call, reaches
			// handleMessage as a request failure.
			msg.what = 4003;
			try {
				String url = getResources().getString(R.string.api_http_url) + "/taxi_passenger/";
				String response = new DefaultHttpClient().execute(new HttpGet(url + "getCarTypeList.faces"),
						new BasicResponseHandler()).trim();
				// A "login_error" body is mapped to 20010, which shows a login failure toast.
				if (response.equals("login_error")) {
					msg.what = 20010;
				} else {
					JSONArray array = new JSONArray(response);
					StringBuilder text = new StringBuilder();
					for (int i = 0; i < array.length(); i++) {
						CarTypeData type = new CarTypeData(array.getJSONObject(i));
						// Each car type costs four sequential POSTs. One failure anywhere aborts
						// the loop, and none of the partial text is shown.
						double start = price(url, type.getId(), 0, 0);
						text.append(type.getName()).append("\n起步价 ¥").append(money(start)).append("，5公里 ¥")
								.append(money(price(url, type.getId(), 5000, 0))).append("，10公里 ¥")
								.append(money(price(url, type.getId(), 10000, 0))).append("，每分钟另加 ¥")
								.append(money(price(url, type.getId(), 0, 1) - start)).append("\n\n");
					}
					msg.what = 701;
					msg.obj = text.toString();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			handler.sendMessage(msg);
		}
	}

	/**
	 * Sends distance in metres, minutes, car type and the current passenger's id, then reads
	 * countPrice from the JSON reply. It throws if the reply is not JSON or has no countPrice, and
	 * the caller's catch handles that.
	 */
	private double price(String url, String carTypeId, int metres, int minutes) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("distance", metres + "");
		params.put("useMinute", minutes + "");
		params.put("carTypeId", carTypeId);
		params.put("passengerId", myApp.getCurPassenger().getId());
		String response = StreamUtil.sendHttpClientPOSTRequestString4ReturnId(url + "count_price.faces", params, "utf-8");
		return new JSONObject(response).getDouble("countPrice");
	}

	private static String money(double v) {
		// Formats to one decimal place through CommMethod.
		return CommMethod.convertNumber2StringDecimal1(v);
	}
}
