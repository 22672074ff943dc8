/*
 * Runs the passenger's account screen: it fetches the profile from the server, shows nickname, sex
 * and avatar, uploads a new avatar and logs out. On create, GetAccountBondTask posts the stored
 * phone number and password, saves the parsed Passenger on MyApp and always reports back through
 * the handler. handleMessage then closes any wait dialog and reruns initData, which reads only
 * MyApp's current passenger. A picked picture comes back as a broadcast: onGainPicture writes it
 * to a private PNG file, and TaskUploadImage posts it and stores the returned icon path before
 * sending UPLOAD_OK. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.ralveren.taxi.passenger.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.util.TextUtil;
import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.custom_views.CircularImage;
import com.ralveren.taxi.passenger.entity.Passenger;
import com.ralveren.taxi.passenger.im.ServiceIm;
import com.ralveren.taxi.passenger.util.AsyncImageLoader;
import com.ralveren.taxi.passenger.util.CallbackImpl;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;
import com.ralveren.taxi.passenger.util.StreamUtil;
import com.ralveren.taxi.passenger.util.Utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing Handler.Callback lets the handler built with this in onCreate deliver every message
 * to handleMessage on the main thread, where views may be touched.
 */
public class MyAccountActivity extends Activity implements Constant,Handler.Callback{
	private MyApp myApp;
	private LinearLayout backLayout,nicknameLayout, logoutLayout, materiaLayout;
	private TextView phoneNumText, nicknameTxt, sexTxt, tvTitle, editTxt;
	public CircularImage myIconImgeView;

	private TaskUploadImage mTaskUploadImage;
	private ProgressDialog mProgressDialog;
	

	/**
	 * Written by GetAccountBondTask on its worker thread, and only when the response carries that
	 * key.
	 */
	int notPayOrderId;
	Thread thread;

	/**
	 * Null until onCreate runs; both background tasks send their results through it.
	 */
	private Handler handler;
	public Handler getHandler() {
		return handler;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_account);
		myApp = (MyApp) getApplication();
		// The handler must exist before findViews, because findViews starts GetAccountBondTask,
		// whose finally block sends to it.
		handler  = new Handler(this);
		findViews();
		setListeners();
		// This action must match the ReceiverCode extra passed to ActivityPictureChoice, or the
		// chosen picture never reaches onGainPicture.
		registerReceiver(receiver, new IntentFilter("com.ralveren.taxi.passenger.activity.action_picture_wjzb"));
	}

	private void findViews() {
		tvTitle=(TextView) findViewById(R.id.title);
		backLayout=(LinearLayout) findViewById(R.id.backLayout);
		logoutLayout=(LinearLayout) findViewById(R.id.logoutLayout);
		nicknameLayout=(LinearLayout) findViewById(R.id.nicknameLayout);
		tvTitle.setText(getResources().getString(R.string.my_account_title));
		phoneNumText=(TextView) findViewById(R.id.phoneNumText);
		nicknameTxt=(TextView) findViewById(R.id.nickname_txt);
		sexTxt=(TextView) findViewById(R.id.sexTxt);
		myIconImgeView=(CircularImage)findViewById(R.id.myIconImgeView);
		
		
		// The request starts as soon as the views are bound, and its outcome arrives later as a
		// handler message.
		new GetAccountBondTask().execute();
	}

	@Override
	protected void onResume() {
		// Re-reads the current passenger every time the screen comes to the front, not only once
		// after creation.
		initData();
		super.onResume();
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receiver is assigned where it is declared, so this check always passes.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}
	private void setListeners()
	{
		backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
	
		findViewById(R.id.myIconImgeView).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			
				Intent intent = new Intent(MyAccountActivity.this,
						ActivityPictureChoice.class);
				intent.putExtra("ReceiverCode",
						"com.ralveren.taxi.passenger.activity.action_picture_wjzb");
				startActivity(intent);
			}
		});
		
		findViewById(R.id.nicknameLayout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(MyAccountActivity.this,MyNicknameActivity.class);
				startActivity(intent);
			}
		});
		
		findViewById(R.id.sexLayout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(MyAccountActivity.this,SelectSexDialogActivity.class);
				// Request code 90000 is the one onActivityResult checks before it reads the
				// selected sex.
				startActivityForResult(intent, 90000);
			}
		});
		logoutLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The screen closes first, then the IM service is stopped if it is running. After
				// that MyApp logs out, the login screen opens and update_left_menu is broadcast.
				finish();

				String serviceIm = ServiceIm.class.getName();
				System.out.println("关闭service:"+myApp.isServiceRunning(serviceIm));
				if(myApp.isServiceRunning(serviceIm)){
					Intent i = new Intent(MyAccountActivity.this, ServiceIm.class);
					stopService(i);
					System.out.println("关闭service");
				}
				
				myApp.logout();
				Intent i = new Intent(MyAccountActivity.this,
						ActivityLogin.class);
				startActivity(i);
				Intent mIntent = new Intent("update_left_menu");
				sendBroadcast(mIntent);

			}
		});
	}
	
	/**
	 * Shared by both show methods and closeProgressDialog. Each show call replaces the reference,
	 * so an earlier dialog that is still open can no longer be closed through this field.
	 */
	ProgressDialog dialog = null;

	/**
	 * 显示等待对话框
	 * 
	 * @param message
	 *            提示信息
	 */
	protected void showWaitDialog(String message) {
		dialog = ProgressDialog.show(this, null, message);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
	}
	
	protected void showProgressDialog() {
		dialog = ProgressDialog.show(this, null, "正在发送，请稍后…");
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Clearing the field makes a second call do nothing.
	 */
	protected void closeProgressDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 if(requestCode==90000&&resultCode==Activity.RESULT_OK){
			 String sex=data.getStringExtra("selectStr");
			 // Only the label changes here. A value that is null or empty leaves the current text
			 // as it is.
			 if(!TextUtils.isEmpty(sex)){
				 sexTxt.setText(sex);
			 }
		 }
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// Every message closes the wait dialog, including codes that fall to default, such as 703.
		closeProgressDialog();
		switch (msg.what) {


		// Codes come from GetAccountBondTask: 4003 for "forbidden" or "error", 20010 for
		// "login_error", and 701 once the profile has been parsed and stored.
		case 4003:
			myApp.displayToast("请求失败。");
			break;
		case 20010:
			myApp.displayToast("登录失败。");
			break;
		case 701:

			initData();

			break;
		// Sent by TaskUploadImage after it stores the new icon path, so initData reloads the
		// avatar from it.
		case UPLOAD_OK:
			initData();
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Makes no network call. Each field is set only when its value is present; otherwise the text
	 * already on screen stays.
	 */
	public void initData() {

		Passenger curPassenger = myApp.getCurPassenger();
		if (curPassenger != null) {
			if (curPassenger.getName() != null) {
				nicknameTxt.setText(curPassenger.getName());
			}
			if (!TextUtil.isEmpty(curPassenger.getSex())) {
				// "1" selects the first label, and any other non-empty value selects the second.
				sexTxt.setText(curPassenger.getSex().equals("1")?"男":"女");
			}
			if (!TextUtil.isEmpty(curPassenger.getIconPath())) {
			
				Log.e("12", "touxiang" + curPassenger.getIconPath());
				// The stored icon path is relative; loadPic joins it to the API base URL.
				loadPic(curPassenger.getIconPath());
			}

		}

	}
	
	/**
	 * The returned list is always null, so the result reaches the activity only through the
	 * message sent in finally.
	 */
	private class GetAccountBondTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
			HttpClient httpclient = new DefaultHttpClient();
			Passenger passenger = myApp.getCurPassenger();
			String url = getResources().getString(R.string.api_http_url);
			url += "/taxi_passenger/getPassengerInfo.faces";
			// the phone number and password go in the form body, not in the URL
			Log.d("TAXI_PASSENGER", "url:" + url);
			HttpPost request = StreamUtil.post(url, "phoneNum", passenger.getPhoneNum(), "password", passenger.getPassword());
			String responseText;
			
			// what starts as 703, so any exception or unexpected body leaves 703. handleMessage
			// treats 703 as default: it closes the dialog and shows no toast.
			Message msg = new Message();
			msg.what = 703;
			try {
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				responseText = httpclient.execute(request, responseHandler);
				Log.d("TAXI_PASSENGER", "response text------------:"+responseText);
				// Trimmed before being compared with the plain-text status words the server may
				// return instead of JSON.
				responseText = responseText.trim();
				if(responseText.equals("forbidden")){
					msg.what = 4003;
				}
				else if(responseText.equals("login_error")){
					msg.what = 20010;
				}else if(responseText.equals("error")){
					msg.what = 4003;
				}else{
					// Any other body is parsed as JSON with a "passenger" object. A parse failure
					// keeps 703.
					try {
						JSONObject jsonObj = new JSONObject(responseText);
						JSONObject passengerJson = jsonObj.getJSONObject("passenger");
						Passenger curPassenger = new Passenger(passengerJson);
						// Stored on MyApp so that the 701 message makes initData show the fresh
						// values.
						myApp.SetCurPassenger(curPassenger);
						if(jsonObj.has("notPayOrderId")){
							notPayOrderId = jsonObj.getInt("notPayOrderId");
						}
						msg.what = 701;
					} catch (JSONException e) {
						e.printStackTrace();
						msg.what = 703;
					}
				}
				
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}finally{
				// Runs even on the early return null paths, so each run sends exactly one message.
				handler.sendMessage(msg);
			}
			return null;
		}

	}
	
	
	/**
	 * params[0] is the name of the private file that onGainPicture wrote, and the image is posted
	 * base64-encoded.
	 */
	private class TaskUploadImage extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json;
			// With no network, no request is made and the result is the error JSON from Utils,
			// which onPostExecute maps to the network error toast.
			if (!Utils.isNetworkAvailable(MyAccountActivity.this)) {
				json = Utils.getNetworkErrorJson();
			} else {
				// Progress is published only on this path, so the upload dialog appears only when
				// a request is actually made.
				publishProgress(1);
				String urlStr = getResources().getString(R.string.api_http_url);
				urlStr += "/taxi_passenger/uploadPic.faces";
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				String imageStr = Utils.File2StrByBase64AfterEncoded(
						MyAccountActivity.this, params[0]);
				pairs.add(new BasicNameValuePair("strbase64", imageStr));
				pairs.add(new BasicNameValuePair("passengerId", myApp
						.getCurPassenger().getId()));
				json = Utils.doHttpPost(MyAccountActivity.this, urlStr, pairs);
			}

			return json;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// The dialog can be cancelled. Cancelling cancels the task and clears the field, and
			// AsyncTask then skips onPostExecute.
			mProgressDialog = ProgressDialog.show(MyAccountActivity.this,
					null, "正在上传，请稍候…", false, true,
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							if (mTaskUploadImage != null) {
								mTaskUploadImage.cancel(true);
								mTaskUploadImage = null;
							}
						}
					});
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}

			String resultCode = null;

			try {
				// A missing "Result" leaves resultCode null, which the next check treats the same
				// as "server_error".
				resultCode = result.getString("Result");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (TextUtils.isEmpty(resultCode)
					|| TextUtils.equals(resultCode, "server_error")) {
				Utils.toastServerError(MyAccountActivity.this);
			} else if (TextUtils.equals(resultCode, "network_error")) {
				Utils.toastNetworkError(MyAccountActivity.this);
			} else if (TextUtils.equals(resultCode, "OK")) {

				try {
					// On "OK", "Msg" carries the new relative icon path.
					String iconPath = result.getString("Msg");
					Passenger passenger = myApp.getCurPassenger();
					passenger.setIconPath(iconPath);
					myApp.SetCurPassenger(passenger);
					
					Bundle bundle = new Bundle();
					bundle.putString("result", iconPath);
					Message msg = new Message();
					msg.setData(bundle);
					msg.what = UPLOAD_OK;
					// Routing the refresh through the handler reuses the handleMessage path: the
					// dialog is closed and initData runs.
					handler.sendMessage(msg);
					
					
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				Utils.toast(MyAccountActivity.this, "上传失败！", Toast.LENGTH_LONG);
			}
		}
	}

	private void log(String text) {
		Log.e("ServiceSendTask", text);
	}
	
	private final int SUBMIT_OK = 101;
	private final int UPLOAD_OK = 102;
	/**
	 * Shared singleton loader that loadImage calls for the avatar.
	 */
	private AsyncImageLoader loader = AsyncImageLoader.getInstance();

	/**
	 * Receives the picture chooser's result under the action registered in onCreate.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			log("9999####onReceive(" + intent + ")");
			onGainPicture(intent);
		}
	};
	public void onGainPicture(Intent intent) {
		log("####onActivityResult(" + intent + ")");
		if (intent != null) {
			// The bitmap in the "data" extra is preferred; without it the album photo held by
			// MyApp is used.
			Bitmap bm = intent.getParcelableExtra("data");
			log("bm:" + bm);
			if (bm == null) {
				log("##from album");
				bm = myApp.getSelectAlbumPhotoBitmap();
			}
			log("bm:" + bm);
			if (bm != null) {
				FileOutputStream outputStream = null;
				try {
					// Uses a fixed name in MODE_PRIVATE, so each pick overwrites the previous
					// file.
					String tempImage = "temp_wjzb_response.png";
					outputStream = MyAccountActivity.this.openFileOutput(tempImage,
							Context.MODE_PRIVATE);
					// The upload starts only when compress reports success.
					boolean compressRs = bm.compress(Bitmap.CompressFormat.PNG, 100,
							outputStream);
					log("保存到内部存储：" + compressRs);
					if (compressRs) {
						// Any upload still running is cancelled first, so only the newest one owns
						// mTaskUploadImage and its dialog.
						if(mTaskUploadImage!=null){
							mTaskUploadImage.cancel(true);
							mTaskUploadImage = null;
						}
						mTaskUploadImage = new TaskUploadImage();
						mTaskUploadImage.execute(tempImage);
					}
					outputStream.close();

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (outputStream != null) {
						try {
							outputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
	
	public void loadPic(String path){
		String url = getResources().getString(R.string.api_http_url);
		// The path is concatenated to the base URL exactly as the server returned it.
		url += path;
		Log.e("imageUrl", "imageUrl ===" + url);
		loadImage(myIconImgeView, url, R.drawable.tx);
	}
	
	private  void  loadImage(ImageView imageView,String url,int id) {
		try {
			// The placeholder shows at once. When the loader returns a drawable, that drawable
			// replaces it. Otherwise callbackImpl keeps the view for a later update.
			imageView.setImageResource(id);
			CallbackImpl callbackImpl = new CallbackImpl(imageView);
			Drawable cacheImage = loader.loadDrawable(url,callbackImpl);
			if (cacheImage != null) {
				imageView.setImageDrawable(cacheImage);
			}
		} catch (Exception e) {
			// Any failure is swallowed and the placeholder stays.
			e.printStackTrace();
		}
	}

}
