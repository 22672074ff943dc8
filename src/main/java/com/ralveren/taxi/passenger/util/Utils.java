/*
 * Static helpers shared by the screens: a connectivity check, a form POST that always returns a
 * JSON object, toast shortcuts and half-up rounding. Network and server failures are folded into a
 * JSON object whose Result field carries a code, so callers branch on that one field instead of
 * catching exceptions.
 */
package com.ralveren.taxi.passenger.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.task.UploadFileTask;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

	public static boolean isNetworkAvailable(Context c) {
		NetworkInfo info = ((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// A null active network, for example with no connection at all, counts as unavailable.
		return info != null && info.isConnected();
	}

	public static JSONObject getNetworkErrorJson() {
		return result("network_error");
	}

	/**
	 * Putting a non-null string value under a fixed key does not fail in practice, so the checked
	 * exception is rethrown unchecked.
	 */
	private static JSONObject result(String code) {
		try {
			return new JSONObject().put("Result", code);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Base64 of the private file, URL-encoded. */
	public static String File2StrByBase64AfterEncoded(Context c, String fileName) {
		return UploadFileTask.File2StrByBase64AfterEncoded(c, fileName);
	}

	/** POSTs the form; the JSON reply ({"Result":..,"Msg":..}), or {"Result":"server_error"} when there is none. */
	public static JSONObject doHttpPost(Context c, String url, List<NameValuePair> pairs) {
		try {
			HttpPost post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
			HttpResponse r = new DefaultHttpClient().execute(post);
			String body = EntityUtils.toString(r.getEntity(), "UTF-8");
			// A non-200 status, an unparseable body or any network exception falls through to
			// server_error; for example, a 500 reply with a JSON body still yields server_error.
			if (r.getStatusLine().getStatusCode() == 200)
				return new JSONObject(body.trim());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result("server_error");
	}

	public static void toastServerError(Context c) {
		toast(c, "服务器异常，请稍后再试", Toast.LENGTH_SHORT);
	}

	public static void toastNetworkError(Context c) {
		toast(c, c.getString(R.string.no_network), Toast.LENGTH_SHORT);
	}

	public static void toast(Context c, String text, int duration) {
		Toast.makeText(c, text, duration).show();
	}

	/** v rounded half-up to the given number of decimals. */
	public static double formatPoint(double v, int decimals) {
		// BigDecimal.valueOf starts from the double's shortest decimal text, so 2.675 with 2
		// decimals gives 2.68, not the 2.67 the binary value would round to. Ties round away from
		// zero, so -1.25 with 1 decimal gives -1.3.
		return BigDecimal.valueOf(v).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
	}
}
