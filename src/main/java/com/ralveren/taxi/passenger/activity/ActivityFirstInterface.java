/*
 * Home screen of the passenger app, with two main entries (taxi and free ride) and a left sliding
 * menu of account pages. Every entry sends a signed-out user to the login screen instead. onCreate
 * builds the views and menu, starts a system-info fetch on a plain thread when a network is
 * available, and starts the IM service. onResume then reinstalls all click listeners and, for a
 * logged-in user, launches GetAccountBondTask, which posts the stored credentials, replaces the
 * app's current passenger from the JSON reply and always sends a result code to the shared
 * handler. handleMessage refreshes the avatar and phone text on code 711, and a double back press
 * within two seconds stops the services and ends the process.
 */
package com.ralveren.taxi.passenger.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.util.TextUtil;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.custom_views.CircularImage;
import com.ralveren.taxi.passenger.entity.Passenger;
import com.ralveren.taxi.passenger.im.ServiceIm;
import com.ralveren.taxi.passenger.service.ServiceBdLocation;
import com.ralveren.taxi.passenger.task.GetSysInfoTask;
import com.ralveren.taxi.passenger.util.AsyncImageLoader;
import com.ralveren.taxi.passenger.util.CallbackImpl;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;
import com.ralveren.taxi.passenger.util.StreamUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityFirstInterface extends BaseActivity  implements Handler.Callback, Constant{

	/**
	 * Time of the last back press that showed the exit toast; starting at 0 makes the first press
	 * always show the toast.
	 */
	private long exitTime = 0;
	/**
	 * Created in initSlidingMenu, which must run before setListeners because the menu's item views
	 * are looked up through it.
	 */
	private SlidingMenu slidingMenu = null;
	/**
	 * Opens the menu for a logged-in user; assigned in initSlidingMenu and assigned again in
	 * setListeners.
	 */
	private View.OnClickListener leftClickListener;

	private TextView taxiview;
	private TextView freerideview;
	private TextView rightTv; 
	/**
	 * Built on the main thread in onCreate, so messages sent from GetAccountBondTask's background
	 * thread are handled on the UI thread.
	 */
	private Handler handler;
	private LinearLayout leftLayout;

	private TextView phoneText;
	private TextView versionTxt;
	MyApp myApp;
	/**
	 * Set by GetAccountBondTask only when the reply carries notPayOrderId; otherwise it keeps its
	 * previous value, 0 at first.
	 */
	int notPayOrderId;
	private AsyncImageLoader loader = AsyncImageLoader.getInstance();
	private LinearLayout pointCarLayout;
	
	public CircularImage myIconImgeView;
	private LinearLayout setLayout;
	private LinearLayout aboutLayout;
	private LinearLayout useRecordLayout;
	private LinearLayout helpLayout;
	private LinearLayout noticeLayout;
	private LinearLayout profileLayout;
	private LinearLayout profileLineLayout;
	private LinearLayout shareLayout;
	/**
	 * Kept in step by the menu's open and closed listeners so the menu key can toggle the menu.
	 */
	private boolean openLeftMenu;
	/**
	 * Request code shared by the share and notice pages; onActivityResult checks it to refresh the
	 * new-notice marker.
	 */
	private int BACK_NOTICE = 50;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first_interface);
		
		// The activity itself is the callback, so every message sent to this handler reaches
		// handleMessage.
		handler = new Handler(this);
		myApp = (MyApp) getApplication();
		findView();
		initSlidingMenu();
		// The system-info request only starts when a network is available, and nothing in this
		// class retries it later.
		if(myApp.isNetworkAvailable())
		  new Thread(new GetSysInfoTask(this)).start();
		
		startImService();
	}
	
	public void findView() {
		taxiview = (TextView)findViewById(R.id.taxi_view);
		freerideview = (TextView)findViewById(R.id.free_ride_view);
		rightTv = (TextView) findViewById(R.id.rightBtn);
		leftLayout = (LinearLayout) findViewById(R.id.leftLayout);
	}
	
	private void startImService() {  
	     // Only a logged-in user gets the IM service, and a start is sent only when the service is
	     // not already running.
	     if (myApp.isLogin()) {  
	        Log.d("TAXI_PASSENGER", "startImService");  
	        String serviceIm = ServiceIm.class.getName();  
	        System.out.println("startImService:!myApp.isServiceRunning(serviceIm):"+!myApp.isServiceRunning(serviceIm));
	        if (!myApp.isServiceRunning(serviceIm)) {  
	            Intent i = new Intent(this, ServiceIm.class);  
	            startService(i);  
	        }  
	    }  
	}  
	
	/**
	 * Runs on every resume, so the listeners are installed again each time and a logged-in user's
	 * passenger info is fetched again. setOnClickListener replaces the previous listener, so
	 * repeated calls do not stack handlers.
	 */
	private void setListeners() {
		//刷新乘客信息
		if (myApp.isLogin()) {
			new GetAccountBondTask().execute();
		}
		// Uses the listener built in initSlidingMenu; an identical one replaces it at the end of
		// this method.
		leftLayout.setOnClickListener(leftClickListener);
		//设置打车点击按钮
		taxiview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (myApp.isLogin()) {
					Intent i = new Intent(ActivityFirstInterface.this, HomeActivity.class);
					i.putExtra("source_activity", getIntent().getStringExtra("source_activity"));
					startActivity(i);
				}else {
					Intent i = new Intent(ActivityFirstInterface.this, ActivityLogin.class);
					startActivity(i);
				}
			}
		});
		//设置免费加入按钮
		freerideview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (myApp.isLogin()) {
					Intent i = new Intent(ActivityFirstInterface.this, FreeRide.class);
					startActivity(i);
				}else {
					Intent i = new Intent(ActivityFirstInterface.this, ActivityLogin.class);
					startActivity(i);
				}
			}
		});
		//设置按钮
		setLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (myApp.isLogin()) {
					Intent i = new Intent(ActivityFirstInterface.this, MySettingActivity.class);
					startActivity(i);
				}else {
					Intent i = new Intent(ActivityFirstInterface.this, ActivityLogin.class);
					startActivity(i);
					
				}
			}
		});
		//设置使用记录按钮
		useRecordLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (myApp.isLogin()) {
					Intent i = new Intent(ActivityFirstInterface.this, MyOrderHistoryListActivity.class);
					startActivity(i);
				}else {
					Intent i = new Intent(ActivityFirstInterface.this, ActivityLogin.class);
					startActivity(i);
				}
			}
		});
		//设置我的钱包按钮
		slidingMenu.findViewById(R.id.wallentLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (myApp.isLogin()) {
					Intent i = new Intent(ActivityFirstInterface.this, MyAcountScoreCouponMoneyActivity.class);
					startActivity(i);
				}else {
					Intent i = new Intent(ActivityFirstInterface.this, ActivityLogin.class);
					startActivity(i);
				}
			}
		});
		//设置帮助与反馈按钮
		slidingMenu.findViewById(R.id.usehelpLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (myApp.isLogin()) {
					Intent i = new Intent(ActivityFirstInterface.this, HelpActivity.class);
					startActivity(i);
				}else {
					Intent i = new Intent(ActivityFirstInterface.this, ActivityLogin.class);
					startActivity(i);
				}
			}
		});
		//设置关于我们按钮
		aboutLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (myApp.isLogin()) {
					Intent i = new Intent(ActivityFirstInterface.this, ActivityAbout.class);
					startActivity(i);
				}else {
					Intent i = new Intent(ActivityFirstInterface.this, ActivityLogin.class);
					startActivity(i);
				}
			}
		});
		//设置我的账户按钮
		profileLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (myApp.isLogin()) {
					Intent i = new Intent(ActivityFirstInterface.this, MyAccountActivity.class);
					startActivity(i);
				}else {
					Intent i = new Intent(ActivityFirstInterface.this, ActivityLogin.class);
					startActivity(i);
				}
			}
		});
		//设置推荐有奖 
		shareLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (myApp.isLogin()) {
					Intent i = new Intent(ActivityFirstInterface.this, ShareInviteActivity.class);
					// Started for a result so that coming back here refreshes the new-notice
					// marker.
					startActivityForResult(i, BACK_NOTICE);
				}else {
					Intent i = new Intent(ActivityFirstInterface.this, ActivityLogin.class);
					startActivity(i);
				}
			}
		});
		//公告按钮
		noticeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (myApp.isLogin()) {
					Intent i = new Intent(ActivityFirstInterface.this, NoticeActivity.class);
					startActivityForResult(i, BACK_NOTICE);
				}else {
					Intent i = new Intent(ActivityFirstInterface.this, ActivityLogin.class);
					startActivity(i);
				}
			}
		});
		//返回键添加按钮事件
		leftClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (myApp.isLogin()) {
					slidingMenu.showMenu();
				}else {
					Intent i = new Intent(ActivityFirstInterface.this, ActivityLogin.class);
					startActivity(i);
				}
			}
		};
		leftLayout.setOnClickListener(leftClickListener);
		
	}
	/**
	 * Sliding by touch is disabled, so the menu opens only through the left button or the menu
	 * key.
	 */
	public void initSlidingMenu() {
		slidingMenu = new SlidingMenu(this);
		slidingMenu.setMode(SlidingMenu.LEFT);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		slidingMenu.setMenu(R.layout.left_menu);
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		phoneText = (TextView) slidingMenu.findViewById(R.id.phoneText);
		versionTxt = (TextView) slidingMenu.findViewById(R.id.versionTxt);
		PackageInfo pi;
		try {
			pi = myApp.getPackageManager().getPackageInfo(myApp.getPackageName(), PackageManager.GET_SIGNATURES);
			String versionName = pi.versionName;
			// Example: a versionName of 2.1 is shown as " V2.1", with the leading space.
			versionName = " V" + versionName;
			versionTxt.setText(versionName);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// For a signed-out user the phone text is left as the layout sets it, until handleMessage
		// fills it after a successful fetch.
		if (myApp.isLogin()) {
			Passenger curPassenger = myApp.getCurPassenger();
			phoneText.setText(curPassenger.getPhoneNum());
		}
		
		myIconImgeView = (CircularImage) slidingMenu.findViewById(R.id.myIconImgeView);
		profileLayout = (LinearLayout) slidingMenu.findViewById(R.id.profileLayout);
		profileLineLayout = (LinearLayout) slidingMenu.findViewById(R.id.profileLineLayout);
		setLayout = (LinearLayout) slidingMenu.findViewById(R.id.setLayout);
		aboutLayout = (LinearLayout) slidingMenu.findViewById(R.id.aboutLayout);
		useRecordLayout = (LinearLayout) slidingMenu.findViewById(R.id.useRecordLayout);
		noticeLayout = (LinearLayout) slidingMenu.findViewById(R.id.noticeLayout);
		shareLayout = (LinearLayout) slidingMenu.findViewById(R.id.shareLayout);
		
		slidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
			@Override
			public void onOpen() {
				openLeftMenu = true;
			}
		});
		slidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
			@Override
			public void onClosed() {
				openLeftMenu = false;
			}
		});
		leftClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (myApp.isLogin()) {
					slidingMenu.showMenu();
				}else {
					Intent i = new Intent(ActivityFirstInterface.this, ActivityLogin.class);
					startActivity(i);
				}
			}
		};
	}
	
	@Override
	protected void onResume() {
		setListeners();
		myApp.setHomeActivity(true);
		// setListeners runs before super.onResume; the home flag is true only between resume and
		// pause.
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		myApp.setHomeActivity(false);
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The marker is shown when the newest id is greater than the last one seen. For example,
		// 12 against "10" shows it, and 10 against "10" hides it. getLastNewsId must parse as an
		// int.
		if (requestCode == BACK_NOTICE) {
			slidingMenu.findViewById(R.id.newNoticeImg).setVisibility(
					myApp.getNewIds() > Integer.parseInt(myApp.getLastNewsId()) ? View.VISIBLE : View.GONE);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handle = false;
		// The menu key toggles the menu but is not consumed here; it still reaches super.onKeyDown
		// below.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (openLeftMenu) {
				slidingMenu.showContent();
			} else {
				slidingMenu.showMenu();
			}
		}
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			
			// Example: a press at time t shows the toast and stores t. Another press at t+1500 ms
			// exits, while one at t+2500 ms only shows the toast again.
			if (System.currentTimeMillis() - exitTime > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次后退键退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				// On exit the location and IM services are stopped first, then the activity
				// finishes and the process ends.
				stopService(new Intent(ActivityFirstInterface.this, ServiceBdLocation.class));
				stopImService();
				this.finish();
				onDestroy();
				System.exit(0);
			}
			handle = true;
		} else {
			handle = super.onKeyDown(keyCode, event);
		}
		return handle;

	}
	
	/**
	 * The path is appended directly to the API base URL, so it must carry any slash it needs.
	 */
	public void loadPic(String path) {
		String url = getResources().getString(R.string.api_http_url);
		String imageUrl = url + path;
		loadImage(myIconImgeView, imageUrl, R.drawable.tx);
	}

	/**
	 * The placeholder is set first, so the view shows it while the image is not at hand. A
	 * drawable that the loader returns at once replaces it; otherwise the CallbackImpl holding the
	 * view goes to the loader. Any exception is only logged.
	 */
	private void loadImage(ImageView imageView, String url, int id) {
		try {
			imageView.setImageResource(id);
			CallbackImpl callbackImpl = new CallbackImpl(imageView);
			Drawable cacheImage = loader.loadDrawable(url, callbackImpl);
			if (cacheImage != null) {
				imageView.setImageDrawable(cacheImage);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void stopImService() {  
        String serviceIm = ServiceIm.class.getName();  
        if (myApp.isServiceRunning(serviceIm)) {  
            Intent i = new Intent(this, ServiceIm.class);  
            stopService(i);  
        }  
    } 
	
	/**
	 * Only 711 (passenger fetched) is acted on; the 703, 4003 and 20010 codes from
	 * GetAccountBondTask fall to default. An empty icon path or phone number skips that update.
	 * Returning false lets the Handler's own handleMessage run as well.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 711:
			if (!TextUtil.isEmpty(myApp.getCurPassenger().getIconPath())) {
				loadPic(myApp.getCurPassenger().getIconPath());
			}
			if (!TextUtil.isEmpty(myApp.getCurPassenger().getPhoneNum())) {
				phoneText.setText(myApp.getCurPassenger().getPhoneNum());
			}

			break;
		default:
			break;
		}
		return false;
	}
	
	/**
	 * Fetches the current passenger's profile using the stored phone number and password.
	 * doInBackground always returns null, so results reach the UI only through the handler
	 * message.
	 */
	private class GetAccountBondTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
			HttpClient httpclient = new DefaultHttpClient();

			Passenger passenger = myApp.getCurPassenger();
			String url =  getResources().getString(R.string.api_http_url);
			url = url + "/taxi_passenger/getPassengerInfo.faces";
			// the phone number and password go in the form body, not in the URL
			Log.e("url", "url ==" + url);
			HttpPost request = StreamUtil.post(url, "phoneNum", passenger.getPhoneNum(), "password", passenger.getPassword());
			// 703 is the default code and is kept when the JSON cannot be parsed or the request
			// throws.
			Message msg = new Message();
			msg.what = 703;
			try {
				 String response = httpclient.execute(request, new BasicResponseHandler());
				Log.d("TAXI_PASSENGER", "response text------------:" + response);
				response = response.trim();
				// Plain-text replies are checked before any JSON parsing: forbidden and error both
				// map to 4003, and login_error maps to 20010.
				if (response.equals("forbidden")) {
					msg.what = 4003;
				} else if (response.equals("login_error")) {
					msg.what = 20010;
				} else if (response.equals("error")) {
					msg.what = 4003;
				} else {
					try {
						JSONObject jsonObj = new JSONObject(response);
						// The reply must contain a passenger object; if the key is missing, a
						// JSONException is thrown and the code stays 703.
						JSONObject passengerJson = jsonObj.getJSONObject("passenger");
						Passenger curPassenger = new Passenger(passengerJson);
						// The app-wide passenger is replaced before 711 is set, so handleMessage
						// reads the new values.
						myApp.SetCurPassenger(curPassenger);
						if (jsonObj.has("notPayOrderId")) {
							notPayOrderId = jsonObj.getInt("notPayOrderId");
						}

						msg.what = 711;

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
			} finally {
				// The message is sent in every case, including after the early returns in the
				// catch blocks, so the handler hears exactly once per fetch.
				handler.sendMessage(msg);
			}

			return null;
		}

	}
}
