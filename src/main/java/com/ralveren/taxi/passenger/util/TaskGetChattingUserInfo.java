package com.ralveren.taxi.passenger.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.im.DatabaseHelper;

import java.net.URLEncoder;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * Fetches an unknown chat partner (GET /taxi_passenger/getChatUserInfo.faces?phoneNum=&userType=, reply
 * {"id","name","sex","imageType"}) and stores it in contact_user.
 */
public class TaskGetChattingUserInfo implements Runnable, Constant {
	private final Context context;
	private final String fromPhone, userType;

	public TaskGetChattingUserInfo(Context context, String fromPhone, String userType) {
		this.context = context;
		this.fromPhone = fromPhone;
		this.userType = userType;
	}

	@Override
	public void run() {
		DatabaseHelper helper = new DatabaseHelper(context, "wanxie_database", 1);
		try {
			String url = context.getString(R.string.api_http_url) + "/taxi_passenger/getChatUserInfo.faces?phoneNum="
					+ URLEncoder.encode(fromPhone, "UTF-8") + "&userType=" + userType;
			JSONObject json = new JSONObject(
					new DefaultHttpClient().execute(new HttpGet(url), new BasicResponseHandler()).trim());
			ContentValues values = new ContentValues();
			values.put(TABLE_USER_COL.USER_ID, json.getInt("id"));
			values.put(TABLE_USER_COL.NICKNAME, json.optString("name"));
			values.put(TABLE_USER_COL.USER_GENDER, json.optString("sex", "1"));
			values.put(TABLE_USER_COL.USER_TYPE, userType);
			values.put(TABLE_USER_COL.USER_PHONE_NUM, fromPhone);
			values.put(TABLE_USER_COL.USER_IMAGE_TYPE, json.optString("imageType", "jpg"));
			SQLiteDatabase db = helper.getWritableDatabase();
			db.delete("contact_user", TABLE_USER_COL.USER_PHONE_NUM + "=? and " + TABLE_USER_COL.USER_TYPE + "=?",
					new String[] { fromPhone, userType });
			db.insert("contact_user", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			helper.close();
		}
	}
}
