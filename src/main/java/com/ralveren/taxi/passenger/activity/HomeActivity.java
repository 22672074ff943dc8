/*
 * Runs the passenger home screen. It shows a Baidu map centred on the rider, nearby taxis as
 * markers, a pickup-address bar, a left sliding menu, in-trip bottom panels for paying, cancelling
 * or finishing, and a short voice-order recorder. Location fixes and finished map pans write the
 * current address and coordinates into the shared MyApp object, then start reverse geocoding and a
 * car-list refresh. Worker threads, other screens and services report back through handler message
 * codes, broadcasts, activity results and pending order strings that onResume consumes once each.
 * onCreate must wire the views, menu, location client and receiver before onResume installs
 * listeners and registers the receiver, which onPause unregisters again.
 */
package com.ralveren.taxi.passenger.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.ant.liao.GifView;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapClickListener;
import com.baidu.mapapi.map.BaiduMap.OnMapStatusChangeListener;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.example.util.TextUtil;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu.OnClosedListener;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu.OnOpenListener;
import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.custom_views.CircularImage;
import com.ralveren.taxi.passenger.custom_views.MyIconCanves;
import com.ralveren.taxi.passenger.entity.AddressInfo;
import com.ralveren.taxi.passenger.entity.Driver;
import com.ralveren.taxi.passenger.entity.Passenger;
import com.ralveren.taxi.passenger.entity.TaxiOrder;
import com.ralveren.taxi.passenger.im.ServiceIm;
import com.ralveren.taxi.passenger.service.ServiceBdLocation;
import com.ralveren.taxi.passenger.task.DesDecryptTask;
import com.ralveren.taxi.passenger.task.GetCarListTask;
import com.ralveren.taxi.passenger.task.UploadFileTask;
import com.ralveren.taxi.passenger.util.AsyncImageLoader;
import com.ralveren.taxi.passenger.util.CallbackImpl;
import com.ralveren.taxi.passenger.util.CommMethod;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.LogUtil;
import com.ralveren.taxi.passenger.util.MyApp;
import com.wanxie.android.socket.RenrenSocket;
import com.wanxie.android.socket.ThreadManager;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Handler.Callback so that one handleMessage switch is the single UI-thread entry point
 * for every code posted through getHandler() or the local handler.
 */
public class HomeActivity extends BaseActivity implements Callback,Constant{

	private static final String LOGTAG = LogUtil.makeLogTag(HomeActivity.class);
	private MapView mMapView;  

	private LinearLayout backLayout;//返回
	private LinearLayout helpLayout;
	private LinearLayout locationLayout;//回到我的位置
	private LinearLayout callBottomOperateLayout;//呼叫司机
	private LinearLayout callTaxiLayout;//立即叫车
	private LinearLayout reserveLayout;//预约用车
	private LinearLayout leftLayout;
	private TextView titleText;
	private BaiduMap mBaiduMap;
	
	private ImageView playSoundImage;
	private CountDownTimer countDownTimer;

	private View carPopView = null;
	private View carInfoPopView = null;

	/**
	 * Coordinate type asked of the location client; bd09ll is the map SDK's own latitude/longitude
	 * system, so fixes can be placed on the map as received.
	 */
	private String coorType = "bd09ll";
	private LocationMode mCurrentMode = LocationMode.Hight_Accuracy;
	/**
	 * Applied by initMyLocation, which runs after findView, so this zoom of 15 replaces the zoom
	 * of 16 that findView may already have set around the last known position.
	 */
	float curZoomLevel = 15;
	BitmapDescriptor mCurrentMarker;
	private MyApp myApp;
	
	private Marker carMarker;//车位置标记图标
	private Marker myLocationMarker;
	private InfoWindow carResponseWindow;//司机响应提示窗体
	private InfoWindow carInfoWindow;//车辆信息窗体
	private LinearLayout reserveDriverLayout;//预约司机信息层
	private BroadcastReceiver receiver;// 广播接收器
	private TextView carAddressTv;//车辆当前位置text
	private TextView startAddressTv;//始发点地址
	private TextView rightTv;
	private MyIconCanves icm; 
	public  CircularImage myIconImgeView;

	private Handler handler;
	private Button addMoneyBtn;//支付金额加多少
	private Button subMoneyBtn;//支付金额减多少
	private LinearLayout paySubmitLayout;//确认支付
	private LinearLayout payLayout;
	private LinearLayout bottomPayLayout;//底部支付layout
	private LinearLayout closeBottomPayLayout;//关闭底部支付layout
	private EditText payPriceText;
	private LinearLayout bottomOperateLayout;//bottom-操作
	private LinearLayout cancelBottomOperateLayout;//取消
	private LinearLayout finishBottomOperateLayout;//完成
	private View leftBtn;//左边显示的菜单 或者返回
	private View.OnClickListener leftClickListener;
	private LinearLayout startAddrLayout;//初始地址layout
	private TextView cancelTextBottom;//订单操作 取消text
	private TextView reserveCarCode;
	private TextView reserveDriverName;
	private TextView reserveResponseTime;
	private TextView reserveStartAddr;
	private TextView reserveEndAddr;
	private TextView reserveBookTime;

	private LinearLayout bottemBtnlayout;
	
	private TaxiOrder taxiOrder;//要保存的订单
	
	//左边菜单
	private SlidingMenu slidingMenu = null;//左边菜单滑动菜单
	private LinearLayout profileLayout;//个人信息
	private LinearLayout profileLineLayout;//个人信息
	private LinearLayout setLayout;//设置
	private LinearLayout aboutLayout;//关于
	private LinearLayout useRecordLayout;//使用记录
	private LinearLayout noticeLayout;//公告
	private LinearLayout shareLayout;//分享邀请
	
	private TextView phoneText;//手机号码
	private TextView versionTxt;

	private AddressInfo addressInfo;//地址信息

	//开始录音视图
	private GifView gfView;
	private LinearLayout voiceLayout;
	private File iRecAudioFile;// 录音文件
	private MediaRecorder iMediaRecorder;//录音
	private LinearLayout closeVoiceLayout;//关闭语音布局
	private boolean isSDCardExit;
	private File iRecAudioDir;// 录音文件夹
	private String iTempFileNameString = null;// 暂时文件
	File audioDir = null;
	private TextView noticeTv;//提示语text
	private long recordTimeLong;//开始到结束的时间
	private boolean isStopRecord;//是否完成录音
	private String amrFileName;//amr保存文件地址
	/**
	 * Filled through setAudioFileID and copied into the voice order by voiceOrderSubmit.
	 */
	private String audioFileID;
	private MediaPlayer mp;
	private TextView shitingTv;
	
	/**
	 * Driver of an immediate order after the 904 result reports a driver response; cleared by
	 * backBeforeTaxiOrder and read and updated by GetDriverInfoByTerminalTask.
	 */
	private Driver drawDriver;//画车辆路线的司机
	
	/**
	 * Kept in step with the sliding menu by its open and closed listeners.
	 */
	private boolean openLeftMenu = false;//左边菜单是否开启
	
	private GifView loadingGif;//加载动画
	
	/**
	 * Worker shared by uploadFile and desDecryptPrice; starting either one interrupts the previous
	 * worker if it is still alive.
	 */
	private Thread thread;
	
	/**
	 * Request code for the share and notice screens; when either returns, onActivityResult calls
	 * setNewNotice to refresh the unread badge.
	 */
	private int BACK_NOTICE = 50;
	
	private ProgressDialog dialog = null;
	
	private AsyncImageLoader loader = AsyncImageLoader.getInstance();
	
	/**
	 * Set by the my-location button so that the next location fix rebuilds the pickup address the
	 * way the first fix does; the listener resets it afterwards.
	 */
	private boolean isClickLocation = false;
	private int refreshLocalScan = 15;
	
	GeoCoder mSearch;
	
	private LocationClient mLocClient;
	
	/**
	 * Zero means the last account refresh reported no unpaid order; any other value makes the
	 * call-taxi button show continueOrder instead of starting a new order. Written by
	 * GetAccountBondTask on its worker thread.
	 */
	int notPayOrderId;
	
	LocationClientOption option;
	private ReverseGeoCodeOption reverseGeoCodeOptionnew;
	float maxZoomLevel;
	float minZoomLevel;
	/**
	 * Marker bitmaps are built once, when the activity object is constructed, and reused for every
	 * marker added later.
	 */
	BitmapDescriptor bdMyLocation = BitmapDescriptorFactory
			.fromResource(R.drawable.pick_me_up_here);//自己位置
	BitmapDescriptor bdCarLocation = BitmapDescriptorFactory
			.fromResource(R.drawable.car_position);//车位置
	/**
	 * Markers added by the last showCar; clearCarListMarker removes them from the map and empties
	 * the list.
	 */
	public List<Marker> carMarkerList = null;
	private final int MAP_ANIMATION_DEFAULT_DURATION = 300;
	/**
	 * Zoom used when the map is centred on a remembered or picked address.
	 */
	private int BAIDU_MAP_DEFAULT_ZOOM_LEVEL = 16;
	
	private final int WHAT_NEW_LOCATION = 107;
	
	/**
	 * Volatile because location callbacks and map callbacks both read it. It stays true until the
	 * first fix has been handled, and while it is true a map gesture does not hide info windows.
	 */
	private volatile boolean isFristLocation = true;
	
	private long exitTime = 0;

	@Override
	public boolean handleMessage(Message msg) {
		// Each case turns a message code from a worker or from this class into a UI step.
		// Returning false lets the Handler run its own handleMessage as well, which does nothing
		// for a plain Handler.
		switch (msg.what) {
			case WHAT_NEW_LOCATION:
				animateMapCenter();
				break;
			// Redraws the taxi markers from the driver list currently held in myApp.
			case 701:
				showCar();
				break;
			// Posted by GetAccountBondTask after it stored the refreshed passenger, so the avatar
			// and phone number in the menu reflect the server copy.
			case 711:
				
				if(!TextUtil.isEmpty(myApp.getCurPassenger().getIconPath())){
					loadPic(myApp.getCurPassenger().getIconPath());
				}
				if(!TextUtil.isEmpty(myApp.getCurPassenger().getPhoneNum())){
					phoneText.setText(myApp.getCurPassenger().getPhoneNum());
				}

				break;
			// Sends the voice order and closes the progress dialog that uploadFile opened before
			// its upload thread started.
			case 1379:

				voiceOrderSubmit();
				closeProgressDialog();

				break;
			case 6001:
				startRecording();
				break;
			// recordTimeLong counts whole countdown ticks. If the tap ends before the second tick,
			// it is still 0, so this branch stops and releases the recorder without the rename
			// that stopRecording does, and resets the voice panel. At about 1000 ms or more, the
			// normal stop runs.
			case 6007:
				if (recordTimeLong < 1000) {
					gfView.setVisibility(View.GONE);
					playSoundImage.setImageResource(R.drawable.little);
					playSoundImage.setVisibility(View.VISIBLE);
					shitingTv.setText("ʱ");
					shitingTv.setVisibility(View.GONE);
					myApp.displayToast("");
					if (iMediaRecorder != null) {
						iMediaRecorder.stop();
						iMediaRecorder.release();
						iMediaRecorder = null;
					}

				} else {
					stopRecording();
				}
				break;
			case 10000:
				closeProgressDialog();
				myApp.displayToast("请求异常");
				break;
			case 10010:
				closeProgressDialog();
				break;
			// Posted by onActivityResult after the address picker returns, so selectLocation runs
			// as a separate message on the main looper.
			case 19999:
				this.selectLocation();
				break;
			// Swaps the compact pay button for the bottom pay panel, prefilled with the current
			// order's price, or 0 when there is no current order.
			case 20007:
				closeProgressDialog();
				payLayout.setVisibility(View.INVISIBLE);
				TaxiOrder curOrder = myApp.getCurTaxiOrder();
				if(curOrder != null){
					payPriceText.setText(curOrder.getPrice()+"");
				}else{
					payPriceText.setText("0");
				}
				bottomPayLayout.setVisibility(View.VISIBLE);
				break;
			case 200009:
				closeProgressDialog();
				break;
			default:
				break;
		}
		return false;
	}

	@Override
	public void setTaxiOrder(TaxiOrder taxiOrder) {
		this.taxiOrder = taxiOrder;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(LOGTAG, "-----------onCreate()------------");
		// The content layout must be set before findView looks views up, and myApp must be set
		// before initSlidingMenu and initMyLocation read it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity01);
		myApp = (MyApp) getApplication();

		// Handler on this activity's looper with the activity as its Callback; it is created
		// before anything that could post to it.
		handler = new Handler(this);
		// Order matters here: findView creates mBaiduMap and mapContainer, which initMyLocation
		// and the overlay below use. initReceiver only builds the receiver; onResume registers it.
		findView();
		initSlidingMenu();
		initMyLocation();
		initReceiver();

		//第一次打开home页面，如果gps没有启动，则提示打开gps
		if (getIntent().getStringExtra("source_activity") != null) {
			// The GPS prompt appears only when this screen was opened by ActivityLoad, so coming
			// back from other screens never shows it again.
			if (getIntent().getStringExtra("source_activity").equals(
					ActivityLoad.class.getSimpleName())) {
				promptToStartGpsIfNotStarted();
			}
		}
		
		// These ImageViews are never attached to the screen. They only read the intrinsic pixel
		// sizes of three drawables, which replace the default values of the size fields declared
		// further down.
		ImageView myPositionImageView = new ImageView(HomeActivity.this);
		myPositionImageView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		myPositionImageView.setImageResource(R.drawable.my_position);
		bdMyLocationHeight = myPositionImageView.getDrawable().getIntrinsicHeight();
		
		ImageView carPositionImageView = new ImageView(HomeActivity.this);
		carPositionImageView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		carPositionImageView.setImageResource(R.drawable.car_position);
		carLocationHeight = carPositionImageView.getDrawable().getIntrinsicHeight();
		
		ImageView carInfoImageView = new ImageView(HomeActivity.this);
		carInfoImageView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		carInfoImageView.setImageResource(R.drawable.car_info_qipao);
		carInfoHeight = carInfoImageView.getDrawable().getIntrinsicHeight();
		carInfoWidth = carInfoImageView.getDrawable().getIntrinsicWidth();

		 // Adds a MyIconCanves view on top of the map container at wrap-content size. It is a
		 // local variable, so the icm field is left unassigned.
		 MyIconCanves icm = new MyIconCanves(HomeActivity.this);  
		 mapContainer.addView(icm, new LayoutParams(  
                 LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));  
	}
	public void initSlidingMenu(){
		// The menu comes in from the left over the content area only. TOUCHMODE_NONE turns off
		// swipe opening, so the menu opens only when leftClickListener calls showMenu.
		slidingMenu = new SlidingMenu(this);
		
        slidingMenu.setMode(SlidingMenu.LEFT);  
        // 设置触摸屏幕的模式  
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);  
        slidingMenu.setMenu(R.layout.left_menu);  
        
        // 设置滑动菜单视图的宽度  
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);//设置留边
        /**  
         * SLIDING_WINDOW will include the Title/ActionBar in the content  
         * section of the SlidingMenu, while SLIDING_CONTENT does not.  
         */  
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT); 
        
        // These views belong to the menu layout, so they are looked up through slidingMenu rather
        // than the activity content.
        phoneText = (TextView)slidingMenu.findViewById(R.id.phoneText);
		versionTxt = (TextView)slidingMenu.findViewById(R.id.versionTxt);
        String versionValue = "";
		// The version label reads " V" followed by versionName. If the package lookup fails, the
		// label keeps the text from its layout.
		try {
			PackageInfo packageInfo = myApp.getPackageManager().getPackageInfo(myApp.getPackageName(), PackageManager.GET_SIGNATURES);
			String versionName = packageInfo.versionName;
			versionValue = " V"+versionName;
			versionTxt.setText(versionValue);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
        
        // The phone number is filled only for a logged-in passenger; the 711 message refreshes it
        // after the account task returns.
        if(myApp.isLogin()){
			Passenger passenger = myApp.getCurPassenger();
			phoneText.setText(passenger.getPhoneNum());
		}
        myIconImgeView = (CircularImage)slidingMenu.findViewById(R.id.myIconImgeView);
        profileLayout = (LinearLayout)slidingMenu.findViewById(R.id.profileLayout);
        profileLineLayout = (LinearLayout)slidingMenu.findViewById(R.id.profileLineLayout);
        setLayout = (LinearLayout)slidingMenu.findViewById(R.id.setLayout);
        aboutLayout = (LinearLayout)slidingMenu.findViewById(R.id.aboutLayout);
        useRecordLayout = (LinearLayout)slidingMenu.findViewById(R.id.useRecordLayout);
        noticeLayout = (LinearLayout)slidingMenu.findViewById(R.id.noticeLayout);
        shareLayout = (LinearLayout)slidingMenu.findViewById(R.id.shareLayout);
        
        //菜单状态监听
        slidingMenu.setOnOpenListener(new OnOpenListener() {
			
			@Override
			public void onOpen() {
				// Only records menu state; nothing shown here reads openLeftMenu.
				openLeftMenu = true;
			}
		});
        
        slidingMenu.setOnClosedListener(new OnClosedListener() {
			
			@Override
			public void onClosed() {
				openLeftMenu = false;
			}
		});
        
	    // Logged-in passengers get the menu and everyone else goes to login. The listener is kept
	    // in a field because backBeforeTaxiOrder and the 904 reservation branch replace it, and
	    // setListeners installs whichever one is current on leftLayout.
	    leftClickListener = new View.OnClickListener() {  
            @Override  
            public void onClick(View v) {  
            	if(myApp.isLogin()){
	                slidingMenu.showMenu();  
            	}else{
            		Intent i = new Intent(HomeActivity.this, ActivityLogin.class);
                    startActivity(i);
            	}
            }  
          };
	}
	/**
	 * Both login branches are empty, so the only visible effect is refreshLeftMenu.
	 */
	public void refreshHomeUI(){
		if(myApp.isLogin()){
			
		}else{
			
		}
		refreshLeftMenu();
	}
	/**
	 * Profile entries are shown only while logged in and are removed from layout otherwise.
	 */
	public void refreshLeftMenu(){
		if(myApp.isLogin()){
			profileLayout.setVisibility(View.VISIBLE);
			profileLineLayout.setVisibility(View.VISIBLE);
		}else{
			profileLayout.setVisibility(View.GONE);
			profileLineLayout.setVisibility(View.GONE);
		}
	}

	private void promptToStartGpsIfNotStarted() {
		if (!myApp.isGPSLaunched()) {
			// The dialog is shown before setContentView because an AlertDialog installs its own
			// layout when first shown, which would replace custom content set earlier.
			final AlertDialog dlg = new AlertDialog.Builder(HomeActivity.this).create();  
		    dlg.show();  
		    Window window = dlg.getWindow();  
		    window.setContentView (R.layout.dialog_comfirm_msg);
		    TextView messageTv = (TextView)window.findViewById(R.id.messageTv);
		    messageTv.setText(getResources().getString(R.string.start_gps_hint));
		    
		    final LinearLayout cancelLayout = (LinearLayout)window.findViewById(R.id.cancelLayout);
		    final LinearLayout submitLayout = (LinearLayout)window.findViewById(R.id.submitLayout);
		    
		    cancelLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dlg.cancel();
				}
			});
		    
		    submitLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dlg.cancel();
					startActivityGPSSettings();
				}
			});
		}
	}

	protected void startActivityGPSSettings() {
		Intent intent = new Intent();
		// Opens the system location-source settings. If no activity handles that action, it falls
		// back to the general settings screen, and a second failure is only logged. NEW_TASK is
		// set on the intent before either attempt.
		intent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// 打开默认设置失败
			intent.setAction("android.settings.SETTINGS");
			try {
				startActivity(intent);
			} catch (Exception e1) {
				e1.printStackTrace();	
			}
		}
	}

	public Handler getHandler() {
		return handler;
	}
	
	public void findView() {
		titleText = (TextView) findViewById(R.id.title);
		titleText.setText(getResources().getString(R.string.home_name));

		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		// The voice animation is loaded once here; startRecording and stopRecording only toggle
		// its visibility.
		gfView = (GifView)findViewById(R.id.gif1);
		///设置Gif图片源
		gfView.setGifImage(R.drawable.voice_gif);
		mapContainer = (RelativeLayout) findViewById(R.id.mapContainer);
		loadingGif = (GifView) findViewById(R.id.loadingGif);
		
		// Both popup layouts are inflated with no parent because they serve as info-window
		// content; carAddressTv is looked up inside carInfoPopView.
		carPopView = super.getLayoutInflater().inflate(R.layout.popview_car, null);
		carInfoPopView = super.getLayoutInflater().inflate(R.layout.popview_car_info, null);
		voiceLayout = (LinearLayout) findViewById(R.id.voiceLayout);

		bottemBtnlayout = (LinearLayout) findViewById(R.id.bottem_btn_layout);

		voiceLayout.setVisibility(View.GONE);

		locationLayout = (LinearLayout) findViewById(R.id.locationLayout);
		callTaxiLayout = (LinearLayout) findViewById(R.id.callTaxiLayout);
		reserveLayout = (LinearLayout) findViewById(R.id.reserveLayout);
		rightTv = (TextView)findViewById(R.id.rightBtn);
		leftLayout = (LinearLayout) findViewById(R.id.leftLayout);
		// The first child of leftLayout is the icon whose background switches between the menu
		// image and the back image.
		leftBtn = leftLayout.getChildAt(0);
		payLayout = (LinearLayout) findViewById(R.id.payLayout);
		bottomPayLayout = (LinearLayout) findViewById(R.id.bottomPayLayout);
		bottomOperateLayout = (LinearLayout) findViewById(R.id.bottomOperateLayout);
		closeBottomPayLayout = (LinearLayout) findViewById(R.id.closeBottomPayLayout);
		addMoneyBtn = (Button) findViewById(R.id.addMoneyBtn);
		subMoneyBtn = (Button) findViewById(R.id.subMoneyBtn);
		payPriceText = (EditText) findViewById(R.id.payPriceText);
		paySubmitLayout = (LinearLayout) findViewById(R.id.paySubmitLayout);
		cancelBottomOperateLayout = (LinearLayout) findViewById(R.id.cancelBottomOperateLayout);
		finishBottomOperateLayout = (LinearLayout) findViewById(R.id.finishBottomOperateLayout);
		callBottomOperateLayout = (LinearLayout) findViewById(R.id.callBottomOperateLayout);
		reserveDriverLayout = (LinearLayout) findViewById(R.id.reserveDriverLayout);
		
		reserveCarCode = (TextView)findViewById(R.id.reserveCarCode);
		reserveDriverName = (TextView)findViewById(R.id.reserveDriverName);
		reserveResponseTime = (TextView)findViewById(R.id.reserveResponseTime);
		reserveStartAddr = (TextView)findViewById(R.id.reserveStartAddr);
		reserveEndAddr = (TextView)findViewById(R.id.reserveEndAddr);
		reserveBookTime = (TextView)findViewById(R.id.reserveBookTime);
		
		cancelTextBottom = (TextView) findViewById(R.id.cancelTextBottom);
		playSoundImage = (ImageView) findViewById(R.id.playSoundImage);
		closeVoiceLayout = (LinearLayout) findViewById(R.id.closeVoiceLayout);
		noticeTv = (TextView) findViewById(R.id.noticeTv);
		shitingTv = (TextView) findViewById(R.id.shitingTv);

		mMapView = (MapView) findViewById(R.id.bmapsView);  
		// Hides the SDK zoom buttons; the map's limits are stored just below.
		mMapView.showZoomControls(false);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);//地图模式
		mBaiduMap.setOnMarkerDragListener(null);
		maxZoomLevel = mBaiduMap.getMaxZoomLevel();
		minZoomLevel = mBaiduMap.getMinZoomLevel();
        
		//隐藏地图自带的缩放控件、比例尺和logo
		int count =  mMapView.getChildCount();   
		// Hides the map view's own direct children that are zoom controls, relative layouts or
		// image views, which removes the stock scale bar and logo present at this moment.
		for ( int i = 0;i<count;i++){   
		   View child  =   mMapView.getChildAt(i);   
		    if (child  instanceof  ZoomControls || child instanceof RelativeLayout || child instanceof ImageView) {   
		        child.setVisibility( View.INVISIBLE);   
		    }   
		   
		}
		    
		  //指定中心点坐标  
		  /** 
		   * setMapStatus改变显示的范围 
		   */  
		  
		  LatLng defaultCenter = myApp.getLastLatiLongi();
		  // The map starts on the remembered position only when both coordinates are positive. A
		  // zero default such as (0,0) is skipped, and so is any negative latitude or longitude.
		  if(defaultCenter.latitude>0d && defaultCenter.longitude>0d){
			  MapStatus mMapStatus = new MapStatus.Builder()  
		      .target(defaultCenter)  
		      .zoom(BAIDU_MAP_DEFAULT_ZOOM_LEVEL)  
		      .build();  
		    //定义MapStatusUpdate对象，以便描述地图状态将要发生的变化  
		    MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus); 
		    mBaiduMap.setMapStatus(mMapStatusUpdate);
		  }
		  
		    // startAddressTv is the pickup bar that both the reverse-geocode listener and the
		    // location listener write into.
		    carAddressTv = (TextView)carInfoPopView.findViewById(R.id.carAddressTv);
		    startAddressTv = (TextView) findViewById(R.id.startAddressTv);
		    startAddrLayout = (LinearLayout) findViewById(R.id.startAddrLayout);
		    // 初始化搜索模块，注册搜索事件监听  
		    mSearch = GeoCoder.newInstance();  
		    //创建GeoCoderResultListern对象
		    OnGetGeoCoderResultListener getoCoderlistener = new OnGetGeoCoderResultListener() {
		         @Override
		         public void onGetGeoCodeResult(GeoCodeResult result) {
		        	 // Forward-geocode results are never used; only reverse geocoding drives the
		        	 // pickup text.
		        	 if (result != null
		                  && result.error != SearchResult.ERRORNO.NO_ERROR) {
		        	 }
		         }
				 // Turns a coordinate into a pickup name. On a null result or any error code, the
				 // pickup text is left as it was.
				 @Override
				 public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
					 Log.d("TAXI_PASSENGER", "onGetReverseGeoCodeResult");
					if (result == null
			                  || result.error != SearchResult.ERRORNO.NO_ERROR) {
			                  return;}
					List<PoiInfo> poiInfoList = result.getPoiList();
					PoiInfo nearestInfo = null;
					double nearestDistanct = 0;
					
					// Keeps the POI with the smallest distance to the queried point. Example: POIs
					// at 120 m, 45 m and 80 m give 120 first, then 45 replaces it, then 80 does
					// not, so the 45 m POI wins. Because the comparison is strict, ties keep the
					// earlier POI.
					if(poiInfoList != null && poiInfoList.size() > 0){
						double distanct = 0;
						for (PoiInfo info : poiInfoList) {
							distanct = CommMethod.getShortDistance(result.getLocation().longitude, result.getLocation().latitude, info.location.longitude, info.location.latitude);
							System.out.println(info.name+" distanct:"+distanct);
							if(nearestInfo == null){
								nearestInfo = info;
								nearestDistanct = distanct;
							}else{
								if(distanct < nearestDistanct){
									nearestInfo = info;
									nearestDistanct = distanct;
								}
							}
						}
					}
					if(nearestInfo != null){
						System.out.println("nearestInfo:"+nearestInfo.name);
						// The name goes into the AddressInfo that myApp currently holds, which the
						// map-pan or location listener has just filled with coordinates, so the
						// name and coordinates stay together. That object must not be null.
						AddressInfo addressInfo = myApp.getCurAddressInfo();
						addressInfo.setName(nearestInfo.name);
						myApp.setCurAddressInfo(addressInfo);
						startAddressTv.setText(nearestInfo.name);
					}else{
						 // With no POIs, the full address is shown with the province and city
						 // strings cut out.
						 startAddressTv.setText(result.getAddress().replace(result.getAddressDetail().province,"").replace(result.getAddressDetail().city,""));  
					}
				}
	        };
	        //设置地址解析监听器
	        mSearch.setOnGetGeoCodeResultListener(getoCoderlistener);
	        
	        //点击打开选择地址
	        startAddrLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Opens the address picker; onActivityResult handles request 901.
					Intent i = new Intent(HomeActivity.this, MyOptionLocationActivity.class);
			        startActivityForResult(i,901);
				}
			});
	}
	
	/**
	 * 初始化标记
	 */
	public void initOverlay() {
		// Shows the stored pickup name, recentres on the current fix and reloads nearby cars.
		setStartPlace();
		refreshCarList();
	}
	
	public void refreshCarList(){
		// Old markers are removed at once and stay removed until showCar draws the new list.
		clearCarListMarker();
		
		LatLng latlng = myApp.getLastLatiLongi();
		if(latlng != null){
			
			  // Fetches nearby cars off the main thread, passing coordinates as decimal strings
			  // and the caller tag HomeActivity; one new thread is started per refresh.
			  Thread thread = new Thread(new GetCarListTask(HomeActivity.this,latlng.latitude+"",latlng.longitude+"","HomeActivity"));
			  thread.start();
		}
	}

	/**
	 * 清除所有Overlay
	 * 
	 * @param view
	 */
	public void clearOverlay(View view) {
		mBaiduMap.clear();
	}

	/**
	 * 重新添加Overlay
	 * 
	 * @param view
	 */
	public void resetOverlay(View view) {
		// Clears the car markers and the info window, then shows the start place and requests cars
		// again.
		clearCarListMarker();
		initOverlay();
	}

	/**
	 * Called from every onResume. setOnClickListener replaces the previous listener, so repeated
	 * calls do not stack handlers.
	 */
	private void setListeners() {
		this.backLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The account refresh runs on every resume while logged in; it updates the passenger and
		// notPayOrderId and posts 711 on success.
		if(myApp.isLogin()){
			new GetAccountBondTask().execute();
		}
		gfView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		locationLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag makes the next location fix rebuild the pickup address. The map jumps
				// to the current fix now, and nearby cars are requested again.
				isClickLocation = true;
				animateMapCenter();
				refreshCarList();
			}
		});
		// Installs whichever left-button listener the field holds at this moment.
		leftLayout.setOnClickListener(leftClickListener);
		reserveLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Checks are done in order: login, then network, then a location fix. Only after
				// all three is the static parameter set to favourable, the current order cleared
				// and the booking screen opened with 908, whose OK result leads to
				// subReserveTaxiOrder.
				if(myApp.isLogin()){
					if(!myApp.isNetworkAvailable()){
						myApp.displayToast(getResources().getString(R.string.no_network));
					}else{
						if(myApp.getCurLocation() != null){
							OrderComfirmActivity.parameter="favourable";
							myApp.setCurTaxiOrder(null);
							Intent i = new Intent(HomeActivity.this, OrderComfirmActivity.class);//预约用车，预约页面
							startActivityForResult(i, 908);
						}else{
							myApp.displayToast("正在定位，等稍等...");
						}
					}
				}else{
					Intent i = new Intent(HomeActivity.this, ActivityLogin.class);
					startActivity(i);
				}
			}
		});
		callTaxiLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Log.e("notPayOrderId", "notPayOrderId ===" + notPayOrderId);
				if(myApp.isLogin()){
					if(!myApp.isNetworkAvailable()){
					myApp.displayToast(getResources().getString(R.string.no_network));
					}else{
						// A non-zero unpaid order id from the last account refresh blocks new
						// orders. Otherwise the destination screen opens with 903, and an OK
						// result there leads to subTaxiOrder.
						if (notPayOrderId != 0)
						{
							continueOrder();
						}
						else
						{
							setEndPlace(null);
						}
					}
				}else{
					Intent i = new Intent(HomeActivity.this, ActivityLogin.class);
					startActivity(i);
				}
			}
		});
		
		setLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(myApp.isLogin()){
					Intent i = new Intent(HomeActivity.this,MySettingActivity.class);
			        startActivity(i);
				}else{
					Intent i = new Intent(HomeActivity.this,ActivityLogin.class);
			        startActivity(i);
				}
			}
		});
		
		useRecordLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(myApp.isLogin()){
					Intent i = new Intent(HomeActivity.this,MyOrderHistoryListActivity.class);
                    startActivity(i);
				}else{
					Intent i = new Intent(HomeActivity.this, ActivityLogin.class);
                    startActivity(i);
				}
			}
		});
		
		// Unlike settings and history, the wallet and help entries open without a login check.
		slidingMenu.findViewById(R.id.wallentLayout).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(HomeActivity.this,MyAcountScoreCouponMoneyActivity.class);
                startActivity(i);
			}
		});
		
		slidingMenu.findViewById(R.id.usehelpLayout).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(HomeActivity.this,HelpActivity.class);
                startActivity(i);
			}
		});
		
		aboutLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(HomeActivity.this, ActivityAbout.class);
                startActivity(i);
			}
		});
		
		profileLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(HomeActivity.this, MyAccountActivity.class);
                startActivity(i);
			}
		});
		
		// Share and notice both return with BACK_NOTICE so the unread badge is recomputed.
		shareLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(HomeActivity.this, ShareInviteActivity.class);
				startActivityForResult(i,BACK_NOTICE);
			}
		});

		noticeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(HomeActivity.this, NoticeActivity.class);
				startActivityForResult(i, BACK_NOTICE);
			}
		});

		mBaiduMap.setOnMarkerClickListener(new OnMarkerClickListener() {  
			@Override
			public boolean onMarkerClick(final Marker marker) {  
				Log.d("TAXI_PASSENGER", "setOnMarkerClickListener");
				// Tapping the passenger's own marker does nothing, and tapping carMarker shows
				// carResponseWindow.
				if(marker == myLocationMarker){
				}else{
					if(marker == carMarker){
						mBaiduMap.showInfoWindow(carResponseWindow);
					}
				}
				// Returning true marks every marker tap as handled.
				return true;  
			}  
		});
		mBaiduMap.setOnMapStatusChangeListener(onMapStatusChangelistener);
		
		mBaiduMap.setOnMapClickListener(new OnMapClickListener() {
			
			@Override
			public boolean onMapPoiClick(MapPoi mapPoi) {
				return false;
			}
			
			@Override
			public void onMapClick(LatLng latLng) {
				// A tap on bare map closes whatever info window is open.
				mBaiduMap.hideInfoWindow();
			}
		});

		// The compact pay button and the bottom pay panel swap visibility both ways.
		payLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	payLayout.setVisibility(View.INVISIBLE);
            	bottomPayLayout.setVisibility(View.VISIBLE);
            }
          });
		closeBottomPayLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	payLayout.setVisibility(View.VISIBLE);
            	bottomPayLayout.setVisibility(View.INVISIBLE);
            }
          });
		addMoneyBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	System.out.println("---------addMoneyBtn-------");
            	String priceStr = payPriceText.getText().toString();
            	// Only valid money strings change. Example: 12.5 becomes 13.5, then
            	// convertMoney1StringCN formats it back into the field.
            	if(CommMethod.isMoney(priceStr)){
            		 double price = Double.parseDouble(priceStr)+1;
            		 payPriceText.setText(CommMethod.convertMoney1StringCN(price));
            	}
            }
          });
		
		subMoneyBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	System.out.println("---------subMoneyBtn-------");
            	String priceStr = payPriceText.getText().toString();
            	if(CommMethod.isMoney(priceStr)){
            		 double price = Double.parseDouble(priceStr)-1;
            		 // The amount never drops to zero or below. Example: 1 would become 0, which
            		 // fails the check, so the field keeps 1; 1.5 becomes 0.5 and is written.
            		 if(price > 0){
               		 payPriceText.setText(CommMethod.convertMoney1StringCN(price));
            		 }
            	}
            }
          });
		
		paySubmitLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	String priceStr = payPriceText.getText().toString();
            	// Validation runs in order: empty, not a money string, exactly 0, then 1000 or
            	// more. Example: 999.5 passes and 1000 is refused.
            	if(!CommMethod.isEmpty(priceStr)){
            		if(!CommMethod.isMoney(priceStr)){
            			myApp.displayToast("金额输入有误");
            		}else{
            			double price = Double.parseDouble(priceStr);
            			if(price == 0){
            				myApp.displayToast("金额输入有误");
            			}else if(price >= 1000){
            				myApp.displayToast("金额不能大于1000");
            			}else{
                   		 Intent i = new Intent(HomeActivity.this, WallectPayWayActivity.class);
                   		 i.putExtra("payPrice", priceStr);
                   		 i.putExtra("payModel", "taxi_price");
                   		 // The raw text is passed as payPrice; the order id is added only when a
                   		 // current order exists. Request 910 is ignored on return.
                   		 TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
                   		 if(taxiOrder != null){
                   			 i.putExtra("orderId", taxiOrder.getOrderId());
                   		 }
                   		 startActivityForResult(i, 910);
            			}
            		}
            	}else{
            		myApp.displayToast("请输入金额");
            	}
        		
            }
          });
		// Needs a current order. If the cancel-reason screen returns OK under 911, the order is
		// cleared and the home screen reset.
		cancelBottomOperateLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	TaxiOrder  taxiOrder = myApp.getCurTaxiOrder();
            	if(taxiOrder != null){
            		Intent i = new Intent(HomeActivity.this, NoGetOnReasonActivity.class);
            		i.putExtra("orderId", taxiOrder.getOrderId());
            		startActivityForResult(i, 911);
            	}else{
            		myApp.displayToast("没有订单数据。");
            	}
            }
          });
		finishBottomOperateLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	doFinishOrder();
            }
          });
		
		callBottomOperateLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	
            	TaxiOrder  order = myApp.getCurTaxiOrder();
            	// Dials only when the order, its driver and the driver's phone number are all
            	// present.
            	if(order != null && order.getDriver() != null && order.getDriver().getTel() != null){
            		callDriver(order.getDriver().getTel());
            	}
            }
          });
		
		playSoundImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
         	   // amrFileName stays null until stopRecording renames a recording, so a tap before
         	   // that only shows the missing-file message.
         	   playAmr(amrFileName);
            }
          });
		closeVoiceLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	closeVoice();
            }
          });
		
	}

	public void delayCloseLeftMenu() {
		// Closes the menu 470 ms later on a new main-thread Handler.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				slidingMenu.showContent();
			}

		}, 470);
	}
	
	// 定位初始化
	private void initMyLocation() {
		// The built-in my-location layer stays off; the passenger's marker is drawn by
		// setNoNetWorkStartPlace instead.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(curZoomLevel));
		mBaiduMap.setMyLocationEnabled(false);

		// 定位初始化
		mLocClient = new LocationClient(this);
		// myListener is assigned where it is declared, so it already exists here even though the
		// declaration appears later in the class.
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		// High-accuracy mode with GPS on. Asking for the address makes getAddrStr and the province
		// and city fields available to MyLocationListener.
		option.setOpenGps(true);// 打开gps
		option.setLocationMode(mCurrentMode); // 设置定位模式
		option.setCoorType(coorType); // 设置坐标类型
		
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
		// From here on, fixes keep arriving in MyLocationListener; backBeforeTaxiOrder calls start
		// again when a trip ends.
		mLocClient.start();
	}

	@Override
	protected void onPause() {
		Log.d("TAXI_PASSENGER", "home onPause");
		super.onPause();
		// Pairs with registerReceiver in onResume. Unregistering a receiver that is not registered
		// throws, and every onResume registers, so the pair stays balanced.
		if(receiver != null){
			
			this.unregisterReceiver(receiver);
		}
		
		// While this flag is false, new location fixes stop triggering car-list refreshes.
		myApp.setHomeActivity(false);
	}

	@Override
	protected void onResume() {
		Log.d("TAXI_PASSENGER", "home onResume");
		// The map resumes and cars are requested before listeners are installed. The receiver is
		// registered before the pending events below send their broadcasts, so the
		// receive_car_price broadcast reaches this activity too.
		mMapView.onResume();
		refreshCarList();
		setListeners();
		refreshHomeUI();
		super.onResume();
		registerReceiver();
		
		// Other components leave pending order JSON in myApp; each one is handled once here and
		// then cleared.
		String cancelOrderJsonStr = myApp.getCancelOrderId();
		log("cancelOrderId===" + cancelOrderJsonStr);
		/**
		 * 判断是否当前是否有等待的订单，
		 * */
		String waitingJsonStr = myApp.getWaitingOrder();
		String confirmOrderJsonStr = myApp.getConfirmOrder();
		log("waitingJsonStr===" + waitingJsonStr);
		Log.d("TAXI_PASSENGER", "home onResume cancelOrderId:"+cancelOrderJsonStr);
		// Bad JSON leaves curOrder null, which also clears the current order in myApp. A valid
		// order opens the driver-cancel screen under 913, whose OK result resets the home screen.
		if(cancelOrderJsonStr != null){
			TaxiOrder curOrder = null;
			try {
				curOrder = new TaxiOrder(new JSONObject(cancelOrderJsonStr));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			myApp.setCurTaxiOrder(curOrder);
			if(curOrder != null){
				Intent i = new Intent(this, DriverCancelOrderActivity.class);//司机取消页面
				i.putExtra("order", curOrder);
				startActivityForResult(i, 913);
			}
			myApp.setCancelOrderId(null);
		}
		// A waiting order hands control to the get-on screen and closes this one.
		if(waitingJsonStr != null){
			TaxiOrder curOrder = null;
			try {
				curOrder = new TaxiOrder(new JSONObject(waitingJsonStr));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			myApp.setCurTaxiOrder(curOrder);
			if(curOrder != null){
				Intent i = new Intent(this, OrderGetOnActivity.class);//等待页面
				i.putExtra("taxiOrder", curOrder);
				startActivity(i);
				finish();
			}
			myApp.setWaitingOrder(null);
		}
       Log.e("confirmOrderJsonStr", "confirmOrderJsonStr ===" + confirmOrderJsonStr);
		if (confirmOrderJsonStr != null)
		{
			TaxiOrder curOrder = null;
			try {
				curOrder = new TaxiOrder(new JSONObject(confirmOrderJsonStr));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			myApp.setCurTaxiOrder(curOrder);
			Log.e("curOrder", "curOrder ====" + curOrder);
			if(curOrder != null){
				
				Log.e("6666", "666  ++++" + myApp.getCurrentPage());
				// If myApp records a current page, the confirmation goes to the get-on page's
				// action. Otherwise it goes to receive_driver_confirm_get_on, which this
				// activity's own receiver listens for. Either way, this screen then finishes.
				if (myApp.getCurrentPage()!= null && !myApp.getCurrentPage().equals("")) 
				{
				Intent i = new Intent("receive_driver_confirm_get_on_for_geton_page");// 发出广播
				i.putExtra("response_for_new_order", confirmOrderJsonStr);
				myApp.sendBroadcast(i);
				}
				else {
					Log.e("6666", "666  +++");
					Intent i = new Intent("receive_driver_confirm_get_on");// 发出广播
					i.putExtra("response_for_new_order", confirmOrderJsonStr);
					myApp.sendBroadcast(i);
				}
				
				finish();
			}
			myApp.setConfirmOrder(null);
		}

		/**
		 * 显示司机响应
		 * */
		myApp.setHomeActivity(true);
		// The value is cleared before parsing, so a malformed string is not retried on the next
		// resume. The parsed order only validates the JSON, and the chime plays only when sound is
		// on.
		String receiveDriverResponse = myApp.getReceiveDriverResponse();
		if(receiveDriverResponse != null && receiveDriverResponse.length() > 0){
			myApp.setReceiveDriverResponse(null);
			try {
				TaxiOrder order = new TaxiOrder(new JSONObject(receiveDriverResponse));
				if(myApp.getSoundOnOff()){
					playDingDong();
				}
				Intent i = new Intent("reveive_driver_resopnse_success");// 发出广播
				i.putExtra("response_for_new_order", receiveDriverResponse);
				myApp.sendBroadcast(i);
				finish();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * 司机取消弹屏
		 * */
		String driverCancelOrder = myApp.getDriverCancel();
		// Shows the driver-cancel notice dialog for a pending cancel stored in myApp.
		if(driverCancelOrder != null && driverCancelOrder.length() >0 ){
			myApp.setDriverCancel( null);
			try {
				TaxiOrder order = new TaxiOrder(new JSONObject(driverCancelOrder));
				showDialogOrderInfo("司机取消订单。", order.getOrderId(), order);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * 收款,
		 * */
		String payOrder = myApp.getPayOrder();
		// Rebroadcasts the stored payment so the receiver opens either the finish screen or the
		// fee screen.
		if(payOrder != null && payOrder.length() >0 ){
			myApp.setPayOrder(null);
			try {
				TaxiOrder order = new TaxiOrder(new JSONObject(payOrder));
				Log.e("#()#()#", "order.getPayType() ==" + order.getPayType());
			
			Intent i = new Intent("receive_car_price");// 发出广播
			i.putExtra("response_for_new_order", payOrder);
			myApp.sendBroadcast(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// The avatar is reloaded on every resume whenever an icon path is stored.
		if(!TextUtil.isEmpty(myApp.getCurPassenger().getIconPath()))
		{
		Log.e("TOTOTOUTOUT", "TOUTOUTTOU" + myApp.getCurPassenger().getIconPath());
		loadPic(myApp.getCurPassenger().getIconPath());
		}
		
	}
	@Override
	protected void onDestroy() {
	        // The location client is stopped before the map is destroyed. mMapView is then nulled,
	        // which MyLocationListener checks before touching the map.
	        mLocClient.stop();
	        mBaiduMap.setMyLocationEnabled(false);
	        mMapView.onDestroy();  
	        mMapView = null;  
	        super.onDestroy();  
	}

	/**
	 * 添加车
	 */
	public void showCar() {
		// Redraws all nearby-car markers from the shared driver list.
		Log.d("TAXI_PASSENGER", "showCar");
		clearCarListMarker();
		// 添加周边车
		int zIndex = 1001;
		List<Driver> drivers = myApp.getCurDriverList();//the car list tasks replace it from their threads
		// Markers get increasing z-indexes starting at 1001, so three drivers get 1001, 1002 and
		// 1003 and all sit above the passenger marker at 9. An empty or null list simply leaves
		// the map clear.
		if(drivers != null && drivers.size()>0){
			carMarkerList = new LinkedList<Marker>();
			for(int i=0,j=drivers.size(); i<j; i++){
				Driver driver = drivers.get(i);
				LatLng llcarLocation = new LatLng(driver.getLati(), driver.getLongi());
				// Car markers cannot be dragged; each marker is kept in a new LinkedList so it can
				// be removed later.
				OverlayOptions ooA = new MarkerOptions().position(llcarLocation).icon(bdCarLocation).zIndex(zIndex+i).draggable(false);
				Log.d("TAXI_PASSENGER", "add a car name=="+driver.getDriverName());
				Marker newMarker = (Marker) mBaiduMap.addOverlay(ooA);
				carMarkerList.add(newMarker);
			}
		}else{
			clearCarListMarker();
		}
	}

	public void clearCarListMarker(){
		// The info window is hidden only when carInfoWindow was set; the reference is then
		// dropped.
		if(carInfoWindow != null){
			mBaiduMap.hideInfoWindow();
			carInfoWindow = null;
		}
		if(carMarkerList != null ){
			log("清除carMarkerList.size()===" + carMarkerList.size());
		}
		// Each marker is removed from the map and the list is emptied, so a second call finds
		// nothing to remove.
		if(carMarkerList != null && carMarkerList.size()>0){
			System.out.println("clearCarListMarker carMarkerList.size()=="+carMarkerList.size());
			for (Marker marker : carMarkerList) {
				marker.remove();
			}
			carMarkerList.clear();
		}else{
			System.out.println("clearCarListMarker carMarkerList.size()==0");
		}
	}
	
	public void clearCar() {
		// Removes every overlay from the map, including the passenger marker.
		mBaiduMap.clear();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		 // Request codes map to steps: 901 address picker, 902 car code, 903 destination chosen,
		 // 908 reservation, 904 order outcome, 910 payment, 911 no-boarding cancel, 913 driver
		 // cancel, 914 fee detail, 915 reservation from menu, BACK_NOTICE badge.
		 if(requestCode == 901){
			 if(resultCode == Activity.RESULT_OK){
				 // The picked AddressInfo arrives as a Serializable extra named name. Message
				 // 19999 then runs selectLocation on the handler.
				 addressInfo = (AddressInfo)data.getSerializableExtra("name");
				 Log.e("addressInfo", "addressInfo ===" + addressInfo);
				 if (addressInfo != null)
				 {
					 Message msg = new Message();
					 msg.what = 19999;
					 handler.sendMessage(msg);
				 }
			 }
		 }else if(requestCode == 902){
				 if(resultCode == Activity.RESULT_OK){
					 String carCode = data.getStringExtra("carCode");
					 setEndPlace(carCode);
				 }
			 }else if(requestCode == 903){
				 if(resultCode == Activity.RESULT_OK){
					 subTaxiOrder();
				 }
			 }else if(requestCode == 908){
				 if(resultCode == Activity.RESULT_OK){
				 subReserveTaxiOrder();
				 }
			 }else if(requestCode == 904){
				 // The order screen returns a returnResult string. cancel resets the screen, and
				 // driverResponse switches to the in-trip layout for myApp's current order.
				 if(resultCode == Activity.RESULT_OK){
					 String result = data.getStringExtra("returnResult");
					 System.out.println("=======关闭appontCallOrderActivity:"+result);
					 if(result.equals("cancel")){
						 backBeforeTaxiOrder();
					 }else if(result.equals("driverResponse")){//预约用车，直接显示司机响应
						 TaxiOrder order =  myApp.getCurTaxiOrder();
						 loadingGif.setVisibility(View.GONE);
						 bottemBtnlayout.setVisibility(View.INVISIBLE);
						 bottomOperateLayout.setVisibility(View.VISIBLE);
						 bottomPayLayout.setVisibility(View.INVISIBLE);
						 // The in-trip layout is built only when the order carries an operation
						 // id; the title then shows the driver's car code.
						 if(!CommMethod.isEmpty(order.getOperationId())){
							 titleText.setText(order.getDriver().getCarCode());
							 // A book date marks a reservation. Finishing and paying are hidden,
							 // the left icon becomes a back arrow, and the reservation detail
							 // panel is filled, with dates formatted as yyyy-MM-dd HH:mm or left
							 // empty when absent.
							 if(order.getBookDate() != null){//预约用车
								 cancelTextBottom.setText("取消预约");
								 finishBottomOperateLayout.setVisibility(View.GONE);
								 payLayout.setVisibility(View.GONE);
								 leftBtn.setBackgroundResource(R.drawable.back);
								 System.out.println("---------修改左菜单方法");
								 // Only the field is replaced here; the new listener reaches
								 // leftLayout when setListeners next runs on resume.
								 leftClickListener = new View.OnClickListener() {  
						            @Override  
						            public void onClick(View v) {
						            	
						            	leftBtn.setBackgroundResource(R.drawable.menu_btn);
						            	myApp.setCurTaxiOrder(null);
						            	backBeforeTaxiOrder();
						            }  
						          };
						          
						          reserveCarCode.setText(order.getDriver().getCarCode());
						          reserveDriverName.setText(order.getDriver().getDriverName());
						          reserveResponseTime.setText(order.getDriverReceiveDate() != null?CommMethod.formatDate(order.getDriverReceiveDate(), "yyyy-MM-dd HH:mm"):"");
						          reserveStartAddr.setText(order.getStartAddr());
						          reserveEndAddr.setText(order.getEndAddr());
						          reserveBookTime.setText(order.getBookDate() != null?CommMethod.formatDate(order.getBookDate(), "yyyy-MM-dd HH:mm"):"");
						          reserveDriverLayout.setVisibility(View.VISIBLE);
							 }else{//立即用车
								 cancelTextBottom.setText("取消订单");
								 finishBottomOperateLayout.setVisibility(View.VISIBLE);
								 payLayout.setVisibility(View.VISIBLE);
								 if(order != null && order.getDriver() != null){
									 System.out.println("-----增加接单司机标注-----");
									 drawDriver = order.getDriver();
								 }
							 }
						 }
					 }
				 }
			 }else if(requestCode == 910){//支付页返回，不处理
			 }else if(requestCode == 911){//没有出车关闭界面，结束Order
				 // The passenger reported not boarding, so the order is dropped and the home
				 // layout restored.
				 if(resultCode == Activity.RESULT_OK){
					 myApp.setCurTaxiOrder(null);
					 backBeforeTaxiOrder();
				 }
			 }else if(requestCode == 913){//司机取消
				 if(resultCode == Activity.RESULT_OK){
					 myApp.setCurTaxiOrder(null);
					 backBeforeTaxiOrder();
				 }
			 }else if(requestCode == 914){//费用明细
				 // Leaving the fee detail clears the current order whatever the result code.
				 myApp.setCurTaxiOrder(null);
			 }else if(requestCode == 915){
				 if(resultCode == Activity.RESULT_OK){
					 slidingMenu.showContent();
					 subReserveTaxiOrder();
				 }
			 }else if(requestCode == BACK_NOTICE) {
				// Recomputes the unread badge after the share or notice screen closes.
				setNewNotice();
			 }
	}
	
	/**
	 * Returns every panel to the idle home layout, removes the response marker and its window, and
	 * restarts location updates.
	 */
	public void backBeforeTaxiOrder(){
		drawDriver = null;
		loadingGif.setVisibility(View.GONE);
		payLayout.setVisibility(View.INVISIBLE);
		bottomOperateLayout.setVisibility(View.GONE);
		bottomPayLayout.setVisibility(View.GONE);
		bottemBtnlayout.setVisibility(View.VISIBLE);
		titleText.setText(getResources().getString(R.string.home_name));
		reserveDriverLayout.setVisibility(View.GONE);
		if(carMarker != null){
			carMarker.remove();
			mBaiduMap.hideInfoWindow();
		}
		mLocClient.start();
		// The restored menu listener has no login check, and it is set on both leftBtn and
		// leftLayout so the change applies at once.
		leftClickListener = new View.OnClickListener() {
	    	@Override  
	        public void onClick(View v) {  
	            slidingMenu.showMenu();  
	        }  
	      };
	      
	      leftBtn.setOnClickListener(leftClickListener);
	      leftLayout.setOnClickListener(leftClickListener);
	}
	
	public void subReserveTaxiOrder(){
		// Both order paths end in the same order screen under 904; only its result decides what
		// happens next.
		Intent i = new Intent(this, AppointReserveCallOrderActivity.class);
		startActivityForResult(i, 904);//预约用车
	}
	
	public void subTaxiOrder(){
		// Also hides the bottom pay panel before opening the order screen.
		bottomPayLayout.setVisibility(View.GONE);
		Intent i = new Intent(this, AppointReserveCallOrderActivity.class);//呼叫用车
		startActivityForResult(i, 904);
	}
	
	public void setEndPlace(String carCode){
		
		// A static field on OrderComfirmActivity tells that screen which flow started it: taxi
		// here, favourable for reservations. carCode may be null.
		OrderComfirmActivity.parameter="taxi";
		String code="useTaxi";
		Intent i = new Intent(this, EndPlaceActivity.class);
		i.putExtra("carCode", carCode);
		i.putExtra("code", code);
		startActivityForResult(i,903);
	}
	
	public MyLocationListener myListener = new MyLocationListener();
	/**
	 * Defaults in pixels, replaced in onCreate by the measured drawable heights.
	 */
	private int bdMyLocationHeight = 47;
	private int carLocationHeight = 30;
	private int carInfoHeight;
	private int carInfoWidth;
	private RelativeLayout mapContainer;

	
	public void setStartPlace(){
		System.out.println("setStartPlace==");
		// Parses the stored coordinates, so myApp's current AddressInfo must hold numeric latitude
		// and longitude strings; otherwise this throws.
		LatLng llmyLocation = new LatLng(Double.parseDouble(myApp.getCurAddressInfo().getLati()), 
				Double.parseDouble(myApp.getCurAddressInfo().getLongi()));
		// Shows the stored name, then recentres on the live fix rather than on the parsed point.
		startAddressTv.setText(myApp.getCurAddressInfo().getName());
		animateMapCenter();
	}
	
	public void setNoNetWorkStartPlace(){
		System.out.println("setNoNetWorkStartPlace==");
		LatLng llmyLocation = myApp.getLastLatiLongi();
		
		// The passenger marker is created lazily at z-index 9, below every car marker, and is then
		// only moved.
		if(myLocationMarker == null){
			OverlayOptions ooA = new MarkerOptions()
			.position(llmyLocation)
			.icon(bdMyLocation)
			.zIndex(9)
			.draggable(false);
			myLocationMarker = (Marker) mBaiduMap.addOverlay(ooA);
		}
		myLocationMarker.setPosition(llmyLocation);
	}
	
	/** 
	  * 地图状态变化监听器 
	  */ 
	OnMapStatusChangeListener onMapStatusChangelistener = new OnMapStatusChangeListener() {  
	      @Override  
	      public void onMapStatusChange(MapStatus mapStatus) {
	    	  Log.d("TAXI_PASSENGER", "onMapStatusChange");
	      }  
	      
	      @Override  
	      public void onMapStatusChangeStart(MapStatus mapStatus) {
	    	 // Before the first fix, programmatic moves must not close info windows; after it, any
	    	 // pan or zoom start does.
	    	 if(!isFristLocation){
	    		 mBaiduMap.hideInfoWindow();
	    	 }
	      }

		@Override
		public void onMapStatusChangeFinish(MapStatus mapstatus) {
			Log.d("TAXI_PASSENGER", "onMapStatusChangeFinish");
			// Offline, only the passenger marker moves. Online, the map centre becomes the pickup
			// point.
			if(!myApp.isNetworkAvailable()){
				setNoNetWorkStartPlace();
			}else{
				
				// The new AddressInfo holds only coordinates; the reverse-geocode listener adds
				// the name when the result arrives.
				LatLng center = mBaiduMap.getMapStatus().target;
				AddressInfo addressInfo = new AddressInfo();
				addressInfo.setLati(center.latitude+"");
				addressInfo.setLongi(center.longitude+"");
				myApp.setCurAddressInfo(addressInfo);
				myApp.setLastLatiLongi(center.latitude, center.longitude);
				log("center.latitude===="+center.latitude+"|center.longitude=="+center.longitude);
				// One ReverseGeoCodeOption is created the first time and reused for later pans.
				if(reverseGeoCodeOptionnew == null){
					reverseGeoCodeOptionnew = new ReverseGeoCodeOption();  
				}
				reverseGeoCodeOptionnew.location(center);  
				mSearch.reverseGeoCode(reverseGeoCodeOptionnew); 
				
				// Each finished pan also reloads cars around the new centre, which was just stored
				// as the last position.
				refreshCarList();
			}
		} 

	};
	
	//--------------广播(begin)--------------//
	 /** 
	    * 创建广播接收器 
	    */ 
	   private void initReceiver()  
	   {  
	         // One receiver handles every order event from the socket layer and other screens;
	         // registerReceiver lists the same six actions.
	         receiver=new BroadcastReceiver(){  

	              @Override  
	              public void onReceive(Context context, Intent intent) {  
		            	String action = intent.getAction();
		            	if(action.equals("finish_order")){//完成订单
		            		closeProgressDialog();
		            		
		            		String result = intent.getStringExtra("result");
		            		// Result code 00 clears the last order id, opens the finished-order
		            		// screen when a current order exists, and resets home. Codes 01 and 02
		            		// only show toasts. The progress dialog is closed first in every case.
		            		if(result.equals("00")){
		        				TaxiOrder curOrder = myApp.getCurTaxiOrder();
		        				if(curOrder != null){
		        					myApp.setLastOrderId(null);
		        					//显示完成订单页面
		        					Intent i = new Intent(HomeActivity.this, StatusFinishOrder.class);
		        					i.putExtra("orderId", curOrder.getOrderId());
		        					startActivity(i);
		        				}
		            			backBeforeTaxiOrder();
		            		}else if(result.equals("01")){
		            			myApp.displayToast("完成失败，请重试。");
		            		}else if(result.equals("02")){
		            			myApp.displayToast("消息有误。");
		            		}
		        			
		            	}else if(action.equals("upload_order_success")){//上传订单成功
		            		// The voice panel closes, deleting the recording, before the order
		            		// screen opens.
		            		closeVoice();
		            		subTaxiOrder();
		            	}else if(action.equals("receive_car_price")){//收取司机支付款
		            		String result = intent.getStringExtra("response_for_new_order");
							try {
								System.out.println("中心下发收款result====:"+result);
								TaxiOrder order = new TaxiOrder(new JSONObject(result));
								// Pay type C opens the order-finish screen and clears the last
								// order id; any other type, including none, opens the fee screen.
								// Both use 910.
								if(order.getPayType() != null && order.getPayType().equals("C")){
									//显示完成订单页面
									Intent i = new Intent(HomeActivity.this, OrderFinishActivity.class);
									i.putExtra("taxiOrder", order);
									startActivityForResult(i, 910);
									myApp.setLastOrderId(null);
								}else{
									//显示费用页面
									Intent i = new Intent(HomeActivity.this, OrderFee.class);
									i.putExtra("taxiOrder", order);
									startActivityForResult(i, 910);
								}
		        				
							} catch (JSONException e) {
								e.printStackTrace();
							}
		            	}else if(action.equals("receive_driver_cancel_order")){//收取司机取消信息，showDialog
		            		// The order text is read from the extras bundle and shown in the
		            		// driver-cancel dialog.
		            		Bundle bundle = intent.getExtras();
		            		if(bundle != null){
		            			String orderStr = bundle.getString("response_for_new_order");
		            			Log.e("司机取消","orderStr=="+orderStr);
		                    	 try {
									TaxiOrder order = new TaxiOrder(new JSONObject(orderStr));
									showDialogOrderInfo("司机取消了订单。",order.getOrderId(),order);
								} catch (JSONException e) {
									e.printStackTrace();
								}     
		            		}
		            	}else if(action.equals("receive_driver_finish_order")){//司机完成订单
	            			// Resets the home layout before opening the finished-order screen with
	            			// the broadcast's order id.
	            			String orderId = intent.getStringExtra("orderId");
		                    	 backBeforeTaxiOrder();
		                    	 Intent i = new Intent(HomeActivity.this, StatusFinishOrder.class);
		                    	 i.putExtra("orderId", orderId);
		                    	 startActivity(i); 
		            	}else if(action.equals("receive_driver_confirm_get_on")){//司机确认接单
		            		log("####receive RECEIVE_DRIVER_CONFIRM_BROADCAST");

							String result = intent.getStringExtra("response_for_new_order");
							try {
								// Clears myApp's current order, keeps the parsed order in this
								// activity's field, and opens the in-progress screen under 910.
								TaxiOrder order = new TaxiOrder(new JSONObject(result));
								myApp.setCurTaxiOrder(null);
								setTaxiOrder(order);
								Intent i = new Intent(HomeActivity.this, OrderOnHandlerActivity.class);
								i.putExtra("orderId", order.getOrderId());
								startActivityForResult(i, 910);
							} catch (JSONException e) {
								e.printStackTrace();
							}
		            	}
	              }     
	         };  
	   }  
	   private void registerReceiver()  
	   {  
	         // Must list exactly the actions initReceiver handles; the receiver ignores any other
	         // action.
	         IntentFilter filter=new IntentFilter();  
	         filter.addAction("finish_order");  
	         filter.addAction("upload_order_success");  
	         filter.addAction("receive_car_price");  
	         filter.addAction("receive_driver_cancel_order");  
	         filter.addAction("receive_driver_finish_order");  
	         filter.addAction("receive_driver_confirm_get_on");  
	         this.registerReceiver(receiver, filter);  
	   }  
	 //--------------广播(end)--------------//
	   
	   private void doFinishOrder(){
		   // Requires a current order in myApp; without an operation id, only a toast is shown.
		   if(CommMethod.isEmpty(myApp.getCurTaxiOrder().getOperationId())){
			   myApp.displayToast("无订单operateID。");
		   }else{
			   Socket socket = null;
			   ThreadManager threadManager = ServiceBdLocation.getSocketThreadManager();
			   // The dialog opens before the socket lookup. Without a socket it stays up until the
			   // 10 s timer closes it. A false send closes it at once, and a true send leaves it
			   // open for the finish_order broadcast.
			   showProgressDialog();
			   if(threadManager != null){
				   socket = threadManager.getSocket();
			   }
			   if(socket != null){
				   boolean result = RenrenSocket.finishOrder(socket, myApp.getCurTaxiOrder().getOperationId(),myApp);
				   if(!result){
					   closeProgressDialog(); 
				   }
			   }
		   }
	   }
		
		protected void showProgressDialog() {
			
			// Replaces the dialog field; any earlier dialog still showing is no longer reachable
			// from closeProgressDialog.
			dialog = ProgressDialog.show(this,null, "正在发送，请稍后…");   
			dialog.setCancelable(true);
			dialog.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				}
			});
			
			// After 10 s, this closes whatever dialog the field holds at that moment, which may be
			// a newer one.
			new Handler().postDelayed(new Runnable(){    
			    @Override
			    public void run() {    
			    	System.out.println("10秒没有回复，关闭loading");
			    	closeProgressDialog(); 
			    }    
			 }, 10000);
		}
		
		protected void closeProgressDialog() {
			// Safe to call repeatedly; the field is nulled after dismissing.
			if(dialog != null){
				dialog.dismiss();
				dialog = null;
			}
		}
		/**
		 * <br>功能简述:开始录音
		 * <br>功能详细描述:
		 * <br>注意:
		 */
		private void startRecording(){
			
			// Both order buttons stop taking taps while recording; stopRecording re-enables them.
			callTaxiLayout.setClickable(false);
			reserveLayout.setClickable(false);
			
			gfView.setVisibility(View.VISIBLE);
			playSoundImage.setImageResource(R.drawable.play);
			playSoundImage.setVisibility(View.GONE);
			
			noticeTv.setText("例:我在哪、要去哪");
			noticeTv.setVisibility(View.VISIBLE);
			shitingTv.setVisibility(View.GONE);
			// The map is paused while the voice panel covers it; closeVoice resumes it.
			mMapView.onPause();
			voiceLayout.setVisibility(View.VISIBLE);
			// An IOException from creating the file or preparing the recorder lands in the outer
			// catch, so no countdown starts.
			try {
					//判断SDCard是否存在
					isSDCardExit = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
					//判断存放录音文件的目录
					if(isSDCardExit){
						// The directory is a fixed /mnt/sdcard path named after the app, and mkdir
						// creates only that last level. Without external storage, audioDir keeps
						// its previous value, and a null directory makes createTempFile use the
						// system temporary directory.
						iRecAudioDir = Environment.getExternalStorageDirectory();
						String audioDirPath = File.separator
							+ "mnt" + File.separator + "sdcard" + File.separator
							+ getResources().getString(R.string.app_name)
							+ File.separator;
					audioDir = new File(audioDirPath);
					if (!audioDir.exists()) {
						audioDir.mkdir();
					}
					
					}
					
					// The timestamp is only a prefix; createTempFile inserts generated characters
					// before the .amr suffix.
					iTempFileNameString = CommMethod.formatDate(new Date(),"yyyyMMddHHmmssSSSS");
					System.out.println("iTempFileNameString:"+iTempFileNameString);
					//创建临时录音文件
					iRecAudioFile = File.createTempFile(iTempFileNameString, ".amr", audioDir);
					
					// MediaRecorder needs this order: source, format, encoder, output file,
					// prepare, then start. An IllegalStateException only shows a retry toast.
					try {
						iMediaRecorder = null;
						iMediaRecorder = new MediaRecorder();
						//设置录音文件来源
						iMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
						//设置输出格式
						iMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
						//设置编码格式
						iMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
						iMediaRecorder.setOutputFile(iRecAudioFile.getAbsolutePath());
						System.out.println("-------path:"+iRecAudioFile.getAbsolutePath());
						iMediaRecorder.prepare();
						iMediaRecorder.start();
					} catch (IllegalStateException e) {
						e.printStackTrace();
						myApp.displayToast("无法录音，请重试。");
					}
					//开始计时
					isStopRecord = false;
					recordTimeLong = 0;
					if(countDownTimer != null){
						countDownTimer = null;
					}
					// The recording is capped at 10 s with ticks about every second. Example: a
					// tick with 7000 ms left sets recordTimeLong to 3000. When the timer ends and
					// no stop has happened yet, it stops the recording.
					countDownTimer = new CountDownTimer(10000L,1000L) {
					
						@Override
						public void onTick(long millisUntilFinished) {
							recordTimeLong = 10000L - millisUntilFinished;
						}
						
						@Override
						public void onFinish() {
							if(!isStopRecord){
								stopRecording();
							}
						}
					};  
					countDownTimer.start();
				
					} catch (IOException e) {
					e.printStackTrace();
				}
		}
		
		/**
		 * <br>功能简述:停止录音
		 * <br>功能详细描述:
		 * <br>注意:
		 */
		protected void stopRecording() {
			// Re-enables the order buttons and hides the reservation button, then shows the
			// playback controls.
			callTaxiLayout.setClickable(true);
			reserveLayout.setClickable(true);
			reserveLayout.setVisibility(View.GONE);
			gfView.setVisibility(View.GONE);
			playSoundImage.setVisibility(View.VISIBLE);
			shitingTv.setVisibility(View.VISIBLE);

			noticeTv.setVisibility(View.GONE);
			// Stops only a live recorder. The recording is then renamed to a fresh
			// yyyyMMddHHmmssSSSS.amr name in the same directory.
			if(iRecAudioFile != null && iMediaRecorder != null){
					iMediaRecorder.stop();
					iMediaRecorder.release();
					iMediaRecorder = null;
					isStopRecord = true;
					if(iRecAudioFile.exists()){
						//重命名录音文件名及格式
						String amrFileNameString = CommMethod.formatDate(new Date(),"yyyyMMddHHmmssSSSS");
						//获取录音文件目录
						String audioDirPath = iRecAudioFile.getParent();
						// amrFileName is set before the rename, so it points at the new name even
						// when renameTo fails.
						amrFileName = audioDirPath+File.separator+amrFileNameString+".amr";
						System.out.println(amrFileName);
						File file = new File(amrFileName);
		    
					    if (iRecAudioFile.renameTo(file))
					    System.out.println("修改成功!");
					    else
					    System.out.println("修改失败");
					}
				}
		}
		
		public String getAudioFileID() {
			return audioFileID;
		}

		/**
		 * Read by voiceOrderSubmit when the order is built.
		 */
		public void setAudioFileID(String audioFileID) {
			this.audioFileID = audioFileID;
		}
		private void playAmr(String url){
			// A null path means nothing has been recorded yet.
			if(url == null){//没有录音
				myApp.displayToast("语音文件不存在！");
				return;
			}
			// Every tap creates a new player. The completion listener is attached after start; it
			// releases the player and restores the play icon.
			mp = new MediaPlayer();
			try {
				playSoundImage.setImageResource(R.drawable.pause_sound);
				mp.setDataSource(url);
				mp.prepare(); 
				mp.start();
			} catch (IllegalArgumentException e1) {
				e1.printStackTrace();
			} catch (IllegalStateException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
				myApp.displayToast("语音文件不存在！");
			}
			

			mp.setOnCompletionListener(new OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
					playSoundImage.setImageResource(R.drawable.play);
					myApp.displayToast("播放结束");
				}
			});
		}

		private void uploadFile(){//上传语音文件
			if(!myApp.isNetworkAvailable()){
				myApp.displayToast(getResources().getString(R.string.no_network));
			}else{
				// Interrupts any previous worker and shows progress until a later handler message
				// closes it, or until the 10 s timeout does.
				if(thread != null && thread.isAlive()){
					thread.interrupt();
				}
				showProgressDialog();
				// Uploads the renamed recording file.
				thread = new Thread(new UploadFileTask(HomeActivity.this,amrFileName));
				thread.start();
			}
		}
		private void voiceOrderSubmit(){
			// Fills the start address and coordinates from myApp's current AddressInfo and
			// attaches the uploaded audio id.
			myApp.setCurTaxiOrder(null);
			TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
			taxiOrder.setStartAddr(myApp.getCurAddressInfo().getName());
			taxiOrder.setStartLat(myApp.getCurAddressInfo().getLati()+"");
			taxiOrder.setStartLng(myApp.getCurAddressInfo().getLongi()+"");
			taxiOrder.setAudioFileID(audioFileID);
			myApp.setCurTaxiOrder(taxiOrder);
			
			
			ThreadManager threadManager = ServiceBdLocation.getSocketThreadManager();
			Passenger passenger = myApp.getCurPassenger();
			// Order type 00 is sent for voice orders. Without a thread manager, nothing happens
			// and no message is shown.
			String orderType = "00";
			
			if(threadManager != null){
				Socket socket = threadManager.getSocket();
				if(socket != null){
					// After the upload call, the voice panel closes, deleting the recording, and
					// the order screen opens without checking the send result.
					RenrenSocket.uploadOrder(socket,taxiOrder,passenger,orderType,myApp);
					closeVoice();
					subTaxiOrder();
				}else{
					myApp.displayToast("请求失败");
				}
			}
		}
		

		private void closeVoice(){
			System.out.println("关闭录音界面");
			// Hides the recorder views and deletes the recording if one was saved.
			voiceLayout.setVisibility(View.GONE);
			gfView.setVisibility(View.GONE);
			playSoundImage.setVisibility(View.GONE);
			if(amrFileName != null){
				try {
					File voiceFile = new File(amrFileName);
					if(voiceFile.exists()){
						voiceFile.delete();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Resumes the map that startRecording paused.
			mMapView.onResume();
		}
		
		public void desDecryptPrice() {//解密
			if (!myApp.isNetworkAvailable()) {
				myApp.displayToast(getResources().getString(R.string.no_network));
			} else {
				showProgressDialog();
				if (thread != null && thread.isAlive()) {
					thread.interrupt();
				}
				TaxiOrder order = myApp.getCurTaxiOrder();
				// Needs a current order; its encrypted price string goes to DesDecryptTask, tagged
				// with this caller.
				thread = new Thread(new DesDecryptTask(HomeActivity.this,order.getPriceDecrypt(),"HomeActivity"));
				thread.start();
				}		
		}
		private void showCarInfo(){
			// Shows the car info window only when one has been built.
			if(carInfoWindow != null){
				
				mBaiduMap.showInfoWindow(carInfoWindow);
			}
		}
		
		public void callDriver(String tel) {//呼叫司机
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("呼叫" + tel + "？");

			builder.setTitle("提示");
			builder.setPositiveButton("确认",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
							// ACTION_CALL dials at once, which needs the CALL_PHONE permission.
							Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+ tel));
							startActivity(intent);
						}
					});
			builder.setNegativeButton("取消",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
		private void startImService(){
			if(myApp.isLogin()){
				Log.d("TAXI_PASSENGER", "startImService");
				String serviceIm = ServiceIm.class.getName();
				System.out.println("startImService:!myApp.isServiceRunning(serviceIm):"+(!myApp.isServiceRunning(serviceIm)));
				// The chat service starts only for a logged-in passenger and only when myApp
				// reports it is not already running.
				if(!myApp.isServiceRunning(serviceIm)){
					Intent i = new Intent(this, ServiceIm.class);
					startService(i);
				}
			}
		}
		
		private void stopImService(){
			String serviceIm = ServiceIm.class.getName();
			// Stops the service only when myApp reports it as running.
			if(myApp.isServiceRunning(serviceIm)){
				Intent i = new Intent(this, ServiceIm.class);
				stopService(i);
			}
		}
		
		
		private void showDialogOrderInfo(String msg,String orderId,final TaxiOrder order){
			final AlertDialog dlg = new AlertDialog.Builder(HomeActivity.this).create();  
		    dlg.show();  
		    Window window = dlg.getWindow();  
		    window.setContentView (R.layout.dialog_msg);
		    TextView messageText = (TextView)window.findViewById(R.id.messageTv);
		    messageText.setText(msg);
		    Button closeBtn = (Button)window.findViewById(R.id.closeBtn);
		    // Close hides the dialog and opens the driver-cancel screen without a request code, so
		    // unlike request 913 the home layout is not reset on return.
		    closeBtn.setOnClickListener(new OnClickListener() {
				 @Override
					public void onClick(View v) {
					dlg.hide();
					Intent intent = new Intent(HomeActivity.this,DriverCancelOrderActivity.class);
            		intent.putExtra("order", order);
            		startActivity(intent);
						}
			  });
		}
		
      public void setNewNotice(){
			String lastNewIds = myApp.getLastNewsId(); 
			// The stored id must be a numeric string or parseInt throws. Example: stored 5 and
			// current 7 show the badge; 7 and 7 hide it.
			int lastNewsIdInt = Integer.parseInt(lastNewIds);
			
			int curNewsId = myApp.getNewIds(); 
			if(curNewsId > lastNewsIdInt){
				findViewById(R.id.newNoticeImg).setVisibility(View.VISIBLE);
			}else{
				findViewById(R.id.newNoticeImg).setVisibility(View.GONE);
			}
		}
		private class GetDriverInfoByTerminalTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {

			@Override
			protected ArrayList<HashMap<String, String>> doInBackground(Void... paramsTemp) {
				// Posts form fields to the API URL and fills drawDriver's coordinates and distance
				// from the Msg object; it always returns null.
				HttpClient httpclient = new DefaultHttpClient();
				String httpUrl = getResources().getString(R.string.api_http_url);
				HttpPost httpRequest = new HttpPost(httpUrl);
				
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// Only the car number identifies the driver here, so drawDriver must not be null.
				params.add(new BasicNameValuePair("module", "Order"));
				params.add(new BasicNameValuePair("action", "GetDriverInfoByTerminal"));
				params.add(new BasicNameValuePair("driversID", ""));
				params.add(new BasicNameValuePair("terminal", ""));
				params.add(new BasicNameValuePair("carNo", drawDriver.getCarCode()));
				

				try {
					HttpEntity httpentity = new UrlEncodedFormEntity(params, "utf-8");
					httpRequest.setEntity(httpentity);
					HttpResponse httpResponse = httpclient.execute(httpRequest);
					if (httpResponse.getStatusLine().getStatusCode() == 200) {//加载成功
						String response = EntityUtils.toString(httpResponse.getEntity());
						Log.i("response", response);
						if(response != null){
							response = response.trim();
							if(!response.equals("")){
								JSONObject jsonObj = new JSONObject(response);
								if (jsonObj.has("Msg")) {
									JSONObject orderObj = jsonObj.getJSONObject("Msg");
									double latiDouble = 0;
									// A missing Latitude or Longitude is stored as 0.
									if(orderObj.has("Latitude")){
										latiDouble = Double.parseDouble(orderObj.getString("Latitude"));
									}
									drawDriver.setLati(latiDouble);
									double longiDouble = 0;
									if(orderObj.has("Longitude")){
										longiDouble = Double.parseDouble(orderObj.getString("Longitude"));
									}
									drawDriver.setLongi(longiDouble);
									// Distance is measured from the passenger's current fix,
									// longitude first, and cast to int, so 1234.9 becomes 1234. A
									// current location must exist.
									double distanceDouble = myApp.getShortDistance(longiDouble, latiDouble,myApp.getCurLocation().getLongitude(),myApp.getCurLocation().getLatitude());
									drawDriver.setDistance((int)distanceDouble);
								}
							}
						}
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

		}
		
		
		private class GetAccountBondTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {

			@Override
			protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
				// Fetches the passenger record with the stored phone number and password.
				HttpClient httpclient = new DefaultHttpClient();
				Passenger passenger = myApp.getCurPassenger();
				String url = getResources().getString(R.string.api_http_url);
				url = url+"/taxi_passenger/getPassengerInfo.faces";
				HttpPost request = new HttpPost(url);// 发出POST请求
				List<NameValuePair> formParams = new ArrayList<NameValuePair>();
				formParams.add(new BasicNameValuePair("phoneNum", passenger.getPhoneNum()));
				formParams.add(new BasicNameValuePair("password", passenger.getPassword()));
				// The code defaults to 703. forbidden and error map to 4003, login_error maps to
				// 20010, and success maps to 711.
				Message msg = new Message();
				msg.what = 703;

				try {
					request.setEntity(new UrlEncodedFormEntity(formParams, "utf-8"));
					String response = httpclient.execute(request,
							new BasicResponseHandler());
					Log.d("TAXI_PASSENGER", "response text------------:" + response);
					response = response.trim();
					JSONObject jsonObj = new JSONObject(response);
					// The plain-text replies are compared only after the reply has been parsed as
					// JSON.
					if(response.equals("forbidden")){
						msg.what =  4003;
					}else if(response.equals("login_error")){
						msg.what =  20010;
					}else if(response.equals("error")){
						msg.what =  4003;
					}else{
						try {
							JSONObject josns = jsonObj.getJSONObject("passenger");
							//取回返回结果中的passenger对象
							Passenger curPassenger = new Passenger(josns);
							myApp.SetCurPassenger(curPassenger);
							
							
							// Missing notPayOrderId resets it to 0, allowing new orders.
							if (jsonObj.has("notPayOrderId"))
							{
								notPayOrderId = jsonObj.getInt("notPayOrderId");
								Log.e("111", "notPayOrderId===" + notPayOrderId);
							}
							else 
							{
								notPayOrderId = 0;
							}
							
							msg.what = 711;
							
						} catch (JSONException e1) {
							e1.printStackTrace();
							msg.what = 703;
						}
					}
				} catch (ClientProtocolException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The finally block always posts the code, even after an exception.
					handler.sendMessage(msg);
				}
				return null;
			}

		}
			
		private void log(String text){
			// Every message goes out at error level under the tag ActivityMain.
			Log.e("ActivityMain", text);
		}
		
		public void animateMapCenter(){
			Log.d("TAXI_PASSENGER", "animateMapCenter("+myApp.getCurAddressInfo().getLongi()+","+myApp.getCurAddressInfo().getLati());
			
			// Does nothing until a fix exists. The map is recentred and the fix is reverse
			// geocoded, which refreshes the pickup name.
			if(myApp.getCurLocation() != null){
				LatLng ll = new LatLng(myApp.getCurLocation().getLatitude(),myApp.getCurLocation().getLongitude());
				MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(mapStatusUpdate);
				// The immediate set follows the animation request, so the map ends on the fix at
				// once.
				mBaiduMap.setMapStatus(mapStatusUpdate);
				ReverseGeoCodeOption reverseGeoCodeOptionnew = new ReverseGeoCodeOption();  
				reverseGeoCodeOptionnew.location(ll);  
				mSearch.reverseGeoCode(reverseGeoCodeOptionnew);
			}
		}
		
		public void loadPic(String path) {
			String url = getResources().getString(R.string.api_http_url);
			// The stored path is appended directly to the API base URL.
			String imageUrl= url + path;
			loadImage(myIconImgeView, imageUrl,R.drawable.tx);
		}
		
		private void loadImage(ImageView imageView, String url,int id) {
			try {
				// The default avatar is shown first. A cached drawable returned at once replaces
				// it; otherwise CallbackImpl receives the image later.
				imageView.setImageResource(id);
				
				CallbackImpl callbackImpl = new CallbackImpl(imageView);
				Drawable cacheImage = loader.loadDrawable(url, callbackImpl);
																				
				// A null result means the image is still loading.
				if (cacheImage != null) {
					imageView.setImageDrawable(cacheImage);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void selectLocation(){
			log("receive addressInfo.getName=="+addressInfo.getName());
			startAddressTv.setText(addressInfo.getName());
			// Relies on addressInfo set by the 901 result, with numeric coordinate strings.
			LatLng defaultCenter = new LatLng(Double.valueOf(addressInfo.getLati()), Double.valueOf(addressInfo.getLongi()));
			  if(defaultCenter != null){
				  // Only positive coordinates move the map, using the same rule as findView; the
				  // picked name is already shown.
				  if(defaultCenter.latitude>0d && defaultCenter.longitude>0d){
					  MapStatus mMapStatus = new MapStatus.Builder()  
				      .target(defaultCenter)  
				      .zoom(BAIDU_MAP_DEFAULT_ZOOM_LEVEL)  
				      .build();  
				    //定义MapStatusUpdate对象，以便描述地图状态将要发生的变化  
				    MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus); 
				    mBaiduMap.setMapStatus(mMapStatusUpdate);
				    startAddressTv.setText(startAddressTv.getText());
				  }
			  }
		}
		
		   /**
		    * Receives repeated fixes from the location client, updates the shared location state
		    * and, on chosen fixes, rebuilds the pickup address.
		    */
		   public class MyLocationListener implements BDLocationListener {
			    

				@Override
			    public void onReceiveLocation(BDLocation location) {
					Log.i(HomeActivity.LOGTAG, "location.getLongitude()=="+location.getLongitude());
					
					Log.i(HomeActivity.LOGTAG, "location.getLatitude()=="+location.getLatitude());
					
			        // Fixes that arrive after onDestroy nulled the map view are dropped.
			        if (location == null || mMapView == null){
			        	return;
			        }
			        // Offline fixes only move the passenger marker to the last stored position.
			        if(!myApp.isNetworkAvailable()){
			        	setNoNetWorkStartPlace();
			        }else{
						// Direction is fixed at 100 degrees; accuracy uses the fix radius.
						MyLocationData locData = new MyLocationData.Builder()
						// 此处设置开发者获取到的方向信息，顺时针0-360
						.direction(100)
						.accuracy(location.getRadius())
						.latitude(location.getLatitude())
						.longitude(location.getLongitude())
						.build();
					 mBaiduMap.setMyLocationData(locData);
					 
					 // Each fix becomes the current location and the last position that car
					 // refreshes and map centring use.
					 myApp.setCurLocation(location);
					 myApp.setLastLatiLongi(location.getLatitude(), location.getLongitude());
					 
					 // Only the first fix, or the first fix after the location button is pressed,
					 // rewrites the pickup address.
					 if(isClickLocation || isFristLocation){
						 AddressInfo addressInfo = new AddressInfo();
						 
						 // Province and city text is cut from the address. Example: ProvinceA
						 // CityB Road 3 becomes  Road 3 with its leading space kept. The reverse
						 // geocode below may then replace it with the nearest POI name.
						 String addressStr = location.getAddrStr();
						 if(location.getProvince() != null){
							 addressStr = addressStr.replace(location.getProvince(),"");
						 }
						 if(location.getCity() != null){
							 addressStr = addressStr.replace(location.getCity(),"");
						 }
						 addressInfo.setName(addressStr);
						 addressInfo.setLati(location.getLatitude()+"");
						 addressInfo.setLongi(location.getLongitude()+"");
						 myApp.setCurAddressInfo(addressInfo);
						 
						 LatLng ll = new LatLng(location.getLatitude(),location.getLongitude());
						 ReverseGeoCodeOption reverseGeoCodeOptionnew = new ReverseGeoCodeOption();  
						 reverseGeoCodeOptionnew.location(ll);  
						 mSearch.reverseGeoCode(reverseGeoCodeOptionnew);
						 
						 // Shows the new name and recentres; the button flag is then cleared.
						 setStartPlace();
						 isClickLocation = false;
					 }
					 
			        	
			        	// The first fix animates the map and stores the raw address as the start
			        	// place, then clears the flag for good.
			        	if(isFristLocation){
			        		isFristLocation = false;
			        		LatLng latlng = new LatLng(location.getLatitude(), location.getLongitude());
			        		MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(latlng);
			        		mBaiduMap.animateMapStatus(mapStatusUpdate);
			        		myApp.setStartPlace(location.getAddrStr());
			        	}
			        	// Car refreshes follow fixes only while home is in the foreground, between
			        	// onResume and onPause.
			        	if(myApp.isHomeActivity()){
			        		refreshCarList();
			        	}
			        }
			    }
			}
			   
			   /**
			    * 提示还有未完成的订单，可跳转到用车记录
			    */
			   public void continueOrder()
				{
					// Offers the order history screen for the unpaid order. Request 1015 matches
					// no branch in onActivityResult, so returning from it changes nothing here.
					final AlertDialog dlg = new AlertDialog.Builder(HomeActivity.this).create();  
				    dlg.show();  
				    Window window = dlg.getWindow();  
				    window.setContentView (R.layout.dialog_comfirm_msg);
				    TextView messageTv = (TextView)window.findViewById(R.id.messageTv);
				    messageTv.setText("还有未完成的订单,请您查看用车记录!");
				    
				    final LinearLayout cancelLayout = (LinearLayout)window.findViewById(R.id.cancelLayout);
				    final LinearLayout submitLayout = (LinearLayout)window.findViewById(R.id.submitLayout);
				    
				    cancelLayout.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dlg.cancel();
							dlg.dismiss();
						}
					});
				    
				    submitLayout.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dlg.dismiss();
							Intent i = new Intent(HomeActivity.this,MyOrderHistoryListActivity.class);
							startActivityForResult(i, 1015);
						}
					});
					
				}
			   
			   /**
			    * Plays the driver-accepted chime on a new thread, so the caller does not wait for
			    * the player to be created.
			    */
			   private void playDingDong(){
				    //实现处理耗时操作的子线程
				    new Thread(){
				     @Override
				     public void run() {
				    	 // MediaPlayer.create prepares the clip, so start can follow at once;
				    	 // completion releases the player.
				    	 MediaPlayer player = MediaPlayer.create(HomeActivity.this, R.raw.driver_accept);
				         Log.e("执行222", "执行222");
				         player.start();
				         player.setOnCompletionListener(new OnCompletionListener(){
				             @Override
				             public void onCompletion(MediaPlayer mediaPlayer) {
				                 //结束后释放资源
				                 mediaPlayer.release();
				             }
				         });
				         // A playback error also releases the player.
				         player.setOnErrorListener(new OnErrorListener(){
				             @Override
				             public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
				                 //出错后释放资源
				                 mediaPlayer.release();
				                 return false;
				             }
				         });
				     }
				    }.start();
				   }
			   
}
