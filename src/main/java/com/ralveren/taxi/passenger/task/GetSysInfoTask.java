/*
 * Fetches system info with a GET to getSysInfo.faces under api_http_url. It copies the SMS MD5
 * key, the system chat account, the newest news id and the latest version into MyApp, where other
 * code reads them. The About screen also gets the outcome on its Handler; any other context only
 * gets the MyApp fields updated.
 */
package com.ralveren.taxi.passenger.task;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.activity.ActivityAbout;
import com.ralveren.taxi.passenger.entity.Version;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * 获取系统信息: 短信 MD5 key, 系统客服账号, 最新公告 id, 最新版本, 存入 MyApp.
 * 关于界面启动时把版本 (msg.obj, 可为 null) 以 801 发回, 失败 10000.
 */
public class GetSysInfoTask implements Runnable, Constant {
	Context mContext;
	MyApp myApp;

	public GetSysInfoTask(Context context) {
		mContext = context;
		// Uses the application context to reach MyApp, so any Context works here, not only an
		// Activity.
		myApp = (MyApp) context.getApplicationContext();
	}

	@Override
	public void run() {
		String url = mContext.getResources().getString(R.string.api_http_url) + "/taxi_passenger/getSysInfo.faces";
		Message msg = new Message();
		// Starts as failure and becomes 801 only after every step below has succeeded.
		msg.what = 10000;
		try {
			String response = new DefaultHttpClient().execute(new HttpGet(url), new BasicResponseHandler()).trim();
			Log.d("TAXI_PASSENGER", "response text:" + response);
			JSONObject json = new JSONObject(response);
			// The setters run one after another, so if anything after them throws, these MyApp
			// fields are already updated while the message still says 10000. A missing key gives
			// null for the strings and 0 for the ints.
			myApp.setMd5Key(json.optString("md5Key", null));
			myApp.setSystemChatInfoPhone(json.optString("systemChatInfoPhone", null));
			myApp.setSystemChatInfoId(json.optInt("systemChatInfoId"));
			myApp.setNewIds(json.optInt("newIds"));
			JSONObject version = json.optJSONObject("version");
			if (version != null) {
				msg.obj = new Version(version);
			}
			msg.what = 801;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mContext instanceof ActivityAbout) {
			((ActivityAbout) mContext).getHandler().sendMessage(msg);
		}
	}
}
