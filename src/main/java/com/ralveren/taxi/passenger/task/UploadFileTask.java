/*
 * Reads a local audio file on a background thread, Base64-encodes it, URL-encodes that text and
 * POSTs it as the form field strbase64, along with module=Public and action=UpVoice, to the
 * api_http_url resource. The reply becomes a Message code that the finally block always sends to
 * the HomeActivity handler, so the activity hears back even after an IO failure. On success, the
 * id taken from the returned path is stored on the activity before the message goes out. Two
 * static helpers Base64-encode a file from the app's private storage by name instead of by path.
 */
package com.ralveren.taxi.passenger.task;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.activity.HomeActivity;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;
import com.ralveren.taxi.passenger.util.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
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
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadFileTask implements Runnable, Constant {

	Context mContext;

	MyApp myApp;

	HomeActivity activity;

	String filePath;

	/**
	 * Both casts throw ClassCastException at construction unless context is a HomeActivity whose
	 * application is MyApp.
	 */
	public UploadFileTask(Context context, String filePath) {
		this.mContext = context;
		myApp = (MyApp) ((Activity) mContext).getApplication();
		this.activity = (HomeActivity) context;
		this.filePath = filePath;
		Log.d("TAXI_PASSENGER", "Thread UploadFileTask started...");
	}

	@Override
	@SuppressLint("NewApi")
	public void run() {
		// An interrupted thread skips the whole upload and sends no message at all.
		if (!Thread.currentThread().isInterrupted()) {
			BasicHttpParams httpParams = new BasicHttpParams();
			// Connect and read timeouts are both 30 000 ms, so a stalled server ends in an
			// IOException, which is caught below.
			HttpConnectionParams.setConnectionTimeout(httpParams, 30 * 1000);
			HttpConnectionParams.setSoTimeout(httpParams, 30 * 1000);
			HttpClient httpclient = new DefaultHttpClient(httpParams);
			String httpUrl = this.mContext.getResources().getString(
					R.string.api_http_url);
			System.out.println("httpUrl:" + httpUrl);
			HttpPost httpRequest = new HttpPost(httpUrl);

			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair(
					"module", "Public"));
			params.add(new BasicNameValuePair(
					"action", "UpVoice"));

			// If the file cannot be read, the exception is swallowed and the request still goes
			// out with only module and action, so strbase64 is absent.
			try {

				FileInputStream in = new FileInputStream(new File(filePath));

				System.out.println("---filePath:" + filePath);

				byte[] bt = StreamUtil.read(in);
				String strBase64 =  Base64.encodeToString(bt, Base64.DEFAULT);

				System.out.println("8888====:" + strBase64);
				// The Base64 text is URL-encoded here and UrlEncodedFormEntity encodes it again,
				// so the body carries it encoded twice; for example, '+' becomes %2B and then
				// %252B.
				strBase64 = URLEncoder.encode(strBase64,"utf-8");
				System.out.println("8888====:" + strBase64);
				params.add(new BasicNameValuePair("strbase64", strBase64));
			} catch (Exception e) {
				e.printStackTrace();
			}

			// 10000 is the fallback code. It stays when the reply contains "error", when Result
			// matches neither case below, when JSON parsing fails, or on IOException.
			Message msg = new Message();
			msg.what = 10000;
			try {
				HttpEntity httpentity = new UrlEncodedFormEntity(params,
						"UTF-8");
				httpRequest.setEntity(httpentity);
				HttpResponse httpResponse = httpclient.execute(httpRequest);
				int statusCode = httpResponse.getStatusLine().getStatusCode();
				System.out.println("---statusCode:" + statusCode);
				String responseText = EntityUtils.toString(httpResponse
						.getEntity());
				Log.d("TAXI_PASSENGER", "response text:" + responseText);
				 // Any occurrence of the substring "error" anywhere in the body counts, and it is
				 // checked before any JSON parsing.
				 if (responseText.indexOf("error")>-1) {
					msg.what = 10000;
				}
				 else {
						try {
							JSONObject jsonObj = new JSONObject(responseText);
							// getString throws JSONException if Result is missing, which leaves
							// the code at 10000.
							String result =jsonObj.getString("Result");
							if(result.equals("SM0014")){
								msg.what =  10010;
							}
							else if(result.indexOf(".amr")>-1)
							{
								// For example, Result "/upload/voice/abc123.amr" gives name
								// "abc123". Code 1379 is still set when there is no '/', but then
								// no id is stored.
								if(result.lastIndexOf("/")>-1&&result.lastIndexOf(".amr")>-1)
								{
									// voice id is the file name between the last '/' and ".amr"
									String name=result.substring(result.lastIndexOf("/")+1,result.indexOf(".amr"));
									System.out.println("\ufffd\u0279\ufffd\ufffd\u03f4\ufffd\ufffd\ufffd"+name);
									activity.setAudioFileID(name);
								}
								msg.what =  1379;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
				 }
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				System.out.println("-----msg\ufffd\ufffd" + msg.what);
				activity.getHandler().sendMessage(msg);
			}
		}
	}

	/**
	 * The result is null whenever File2StrByBase64 returns null or the encoding step throws.
	 */
	public static String File2StrByBase64AfterEncoded(Context activity,
			String fileName) {
		String strResult = null;
		try {
			strResult = File2StrByBase64(activity, fileName);
			strResult = URLEncoder.encode(strResult, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strResult;
	}
		@SuppressLint("NewApi")
		public static String File2StrByBase64(Context activity, String fileName) {
			String result = null;
			try {

				InputStream fis =activity.openFileInput(fileName);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int number = 0;
				while (-1 != (number = fis.read(buffer))) {
					baos.write(buffer, 0, number);
				}
				result = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}


}
