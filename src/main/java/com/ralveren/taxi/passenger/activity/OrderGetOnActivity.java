/*
 * Shows a passenger's taxi order while the passenger waits to be picked up: it loads the order
 * over HTTP, fills in the driver card, centres a map on the driver and keeps redrawing the
 * driver's car with route distance and time. GetDataTask runs in the background and reports
 * through the handler, and message 701 there triggers setData. setData starts a Timer that, every
 * five seconds while the static isRunning flag is true, launches DriverLocationTask. Driving-route
 * searches from the passenger's current location to the driver finish in routePlanResultlistener,
 * which calls drawCar. Order status changes, dialogs and broadcast actions finish this screen and
 * open the matching next screen.
 */
package com.ralveren.taxi.passenger.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.custom_views.CircularImage;
import com.ralveren.taxi.passenger.entity.Driver;
import com.ralveren.taxi.passenger.entity.Passenger;
import com.ralveren.taxi.passenger.entity.TaxiOrder;
import com.ralveren.taxi.passenger.task.DriverLocationTask;
import com.ralveren.taxi.passenger.task.GetOnOrderTask;
import com.ralveren.taxi.passenger.task.WaitingCancelOrderTask;
import com.ralveren.taxi.passenger.util.AsyncImageLoader;
import com.ralveren.taxi.passenger.util.CallbackImpl;
import com.ralveren.taxi.passenger.util.CommEnum;
import com.ralveren.taxi.passenger.util.CommMethod;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;
import com.ralveren.taxi.passenger.util.MyUtil;
import com.ralveren.taxi.passenger.util.StreamUtil;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Handler.Callback so that background work can hand results to handleMessage on the UI
 * thread. The handler is built with this activity as its callback.
 */
public class OrderGetOnActivity extends BaseActivity implements Constant,Handler.Callback{

	private LinearLayout linearLayouttop,callDriverImage,getOnLayout;
	private TextView tvTitle;
	private TextView driverNameTv;
	private TextView goodCountTv;
	private LinearLayout backLayout;
	
	private TextView contactview,waitview;
	private TextView rightTv,carColor,carBrand,carCodeTv;
	private Button cancelBtn;
	/**
	 * Drives the periodic driver-location polling. setData schedules it, and onDestroy cancels it,
	 * which stops all later runs.
	 */
	Timer timer = new Timer();
	/**TimerTask*/
	TimerTask task = new TimerTask() {

		@Override
		public void run() {
			// Each tick hops to the UI thread and checks the static flag there. The actual
			// location fetch still runs on a fresh worker thread, so the UI thread never blocks on
			// it.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if(isRunning){
						// orderId must parse as an int, or parseInt throws inside this runnable.
						// driverId comes from setData, so polling only makes sense after the order
						// has loaded.
						new Thread(new DriverLocationTask(OrderGetOnActivity.this, driverId,Integer.parseInt(orderId))).start();
					}
				}
			});
		}
	};
	
	/**handler*/
	private Handler handler;
	/**订单信息*/
	private TaxiOrder taxiOrder;
	public CircularImage myIconImgeView;
	/**司机信息*/
	private Driver driver;
	private int driver_accept;
	private String driverId,orderId,orderType;
	private Marker driverMarker;
	private InfoWindow carInfoWindow;
	private View carPopView = null;
	private int carLocationHeight = 30;
	ProgressDialog dialog = null;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private MyApp myApp;
	/**
	 * Has room for up to 10 simultaneous streams on the system audio stream.
	 */
	public SoundPool snd = new SoundPool(10, AudioManager.STREAM_SYSTEM, 0);
	private AlertDialog alertDialog;
	private RoutePlanSearch mRoutePlanSearch;
	/**
	 * Only driving-route results matter, because both route searches in this class request driving
	 * routes. The walking, transit and biking callbacks are left empty.
	 */
	OnGetRoutePlanResultListener routePlanResultlistener = new OnGetRoutePlanResultListener() {
		@Override
		public void onGetWalkingRouteResult(WalkingRouteResult result) {
			
		}
		
		@Override
		public void onGetTransitRouteResult(TransitRouteResult result) {
		}
		
		@Override
		public void onGetDrivingRouteResult(DrivingRouteResult result) {
			// A null result or any search error silently skips the redraw, so the previous car
			// marker stays on the map.
			if( result != null && result.error == SearchResult.ERRORNO.NO_ERROR ){
				if(mBaiduMap != null){
					// Uses only the first returned route line. drawCar treats its distance as
					// metres and its duration as seconds.
					DrivingRouteLine route = result.getRouteLines().get(0);
					System.out.println(" title :" + route.getTitle() + " distance:" + route.getDistance() + " Duration" + route.getDuration());
					Log.e(" ----", "订单类型 ： "+ taxiOrder.getType());
					Log.e("  ---","订单状态 ：  "+ taxiOrder.getStatus());
					// drawCar reads the driver field for the marker position, not the route
					// endpoints. The marker therefore sits wherever the driver was last stored.
					OrderGetOnActivity.this.drawCar(route.getDistance(), route.getDuration());
				}
			}
		}
		@Override
		public void onGetBikingRouteResult(BikingRouteResult result) {
			
		}
	};
	
	
	
	/**
	 * Read from the launching intent in setData. It decides whether message 4001 returns RESULT_OK
	 * to the caller or sends the user to HomeActivity.
	 */
	private boolean fromOrderDetail = false;
	private AsyncImageLoader loader = AsyncImageLoader.getInstance();
	Thread thread;
	
	/**Timer*/
	Timer callDrivertimer;
	TimerTask callDrivertask = new TimerTask() {
		
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					showDialogCallDriver(driver.getTel());
				}
			});
		}
	};
	
	/**
	 * Static, so every instance of this activity shares it. onPause clears it and onResume and
	 * setData set it. The timer keeps firing while it is false, but each tick then does nothing.
	 */
	public static boolean isRunning = true;
	
	public void setDriver(Driver driver) {
		this.driver = driver;
	}
	
	/**
	 * Replaces the order that setData, drawCar's route callback and the follow-up screens read
	 * from.
	 */
	@Override
	public void setTaxiOrder(TaxiOrder taxiOrder) {
		this.taxiOrder = taxiOrder;
	}

	/**
	 * @return the handler
	 */
	public Handler getHandler() {
		return handler;
	}

	/**
	 * Creates the handler before refresh, because GetDataTask posts its result to it. An order
	 * passed as a serialized extra only supplies the orderId here. The server copy fetched by
	 * refresh later replaces it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_get_on);
		myApp = (MyApp)getApplication();
		handler = new Handler(this);
		
		findViews();
		setListeners();
		
		// Records this screen as the app's current page. onDestroy resets it to an empty string.
		myApp.setCurrentPage(OrderGetOnActivity.class.toString());
		Intent intent = getIntent();
		if(intent != null){
			// Accepts either a serialized "taxiOrder" extra or a plain "orderId" string. If
			// neither is present, orderId stays null and refresh does nothing.
			Serializable serialObj = intent.getSerializableExtra("taxiOrder");
			if (serialObj != null) {
				taxiOrder = (TaxiOrder) serialObj;
				orderId = taxiOrder.getOrderId();
			} else {
				orderId = intent.getStringExtra("orderId");
			}
		}
		// With an empty orderId nothing is fetched, so setData never runs and polling never
		// starts.
		refresh();
	}

	/**
	 * Starts one GetDataTask. Its result reaches handleMessage as 701 on success, or as 703, 4003
	 * or 20010 otherwise.
	 */
	private void refresh(){
		if(!TextUtils.isEmpty(orderId)){
			new GetDataTask().execute();
		}
	}
	
	/**
	 * 初始化控件
	 */
	private void findViews(){
		// Looks up all views before setListeners attaches handlers to them. Swapping the order
		// would make setListeners dereference null fields.
		linearLayouttop = (LinearLayout) findViewById(R.id.linearLayouttop);
		callDriverImage = (LinearLayout) findViewById(R.id.callDriverImage);
		tvTitle = (TextView) findViewById(R.id.title);
		carCodeTv = (TextView)findViewById(R.id.carCodeTv);
		driverNameTv = (TextView)findViewById(R.id.driverNameTv);
		goodCountTv = (TextView)findViewById(R.id.goodCountTv);
		carColor = (TextView)findViewById(R.id.car_color);
		carBrand = (TextView)findViewById(R.id.car_brand);
		contactview = (TextView)findViewById(R.id.contactview);
		backLayout = (LinearLayout)findViewById(R.id.backLayout);
		waitview = (TextView)findViewById(R.id.waitview);
		rightTv = (TextView)findViewById(R.id.rightTv);
		myIconImgeView = (CircularImage)findViewById(R.id.myIconImgeView);
		// The car pop-up view is inflated once and reused by every drawCar call, which only
		// updates its text views.
		carPopView = super.getLayoutInflater().inflate(R.layout.popview_car, null);
		ImageView carPositionImageView = new ImageView(OrderGetOnActivity.this);
		carPositionImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		carPositionImageView.setImageResource(R.drawable.car_position);
		// Reads the car icon's intrinsic pixel height once. drawCar shifts the info window up by
		// this amount so the window sits above the car marker instead of covering it.
		carLocationHeight = carPositionImageView.getDrawable().getIntrinsicHeight();
		//获取地图控件引用
		mMapView = (MapView) findViewById(R.id.bmapsView);
		mMapView.showZoomControls(false);
		mBaiduMap = mMapView.getMap();
		mRoutePlanSearch = RoutePlanSearch.newInstance();
		mRoutePlanSearch.setOnGetRoutePlanResultListener(routePlanResultlistener);
		// Hides every direct child of the MapView that is a ZoomControls, RelativeLayout or
		// ImageView, so those built-in widgets are not visible.
		int count = mMapView.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = mMapView.getChildAt(i);
			if (child instanceof ZoomControls|| child instanceof RelativeLayout|| child instanceof ImageView) {
				child.setVisibility(View.INVISIBLE);
			}
		}
		
	}
	
	/**
	 * 设置数据
	 */
	private void setData(){
		// Runs only from handleMessage on message 701. At that point GetDataTask has replaced
		// taxiOrder with the server copy, so taxiOrder is non-null here.
		tvTitle.setText("等待接驾");
		rightTv.setText("取消用车");
		// Read here rather than in onCreate. It is therefore only meaningful after the order data
		// has arrived.
		fromOrderDetail = getIntent().getBooleanExtra("fromOrderDetail", false);
		if(taxiOrder.getDriver()!=null){
			carColor.setText(taxiOrder.getDriver().getCarColor());
			carBrand.setText(taxiOrder.getDriver().getCarBrand());
			if(!TextUtils.isEmpty(taxiOrder.getDriver().getProfilePhoto())){
				loadPic(taxiOrder.getDriver().getProfilePhoto()); 
			}
		}
		String orderType  = taxiOrder.getType();
		// Orders of type "r" get the keep-your-phone-reachable text with the contact view hidden,
		// whatever their status. Every other type gets the driver-is-coming text.
		if(orderType.equals("r")&&taxiOrder.getStatus().equals(CommEnum.OrderStatus.GET_TO_ON.getVauleInt()+"")){
			waitview.setText("请保持手机畅通，方便司机联系您！");
			contactview.setVisibility(View.GONE);
		}else if(orderType.equals("r")){
			waitview.setText("请保持手机畅通，方便司机联系您！");
			contactview.setVisibility(View.GONE);
		}else{
			waitview.setText("请稍等，司机正赶来接您！");
		}
		// Refreshes the order id and driver from the loaded order. Both polling and the
		// call-driver button depend on these fields.
		orderId = taxiOrder.getOrderId();
		driver = taxiOrder.getDriver();
		if(driver!=null){
			driverId = driver.getDriverId()+"";
			carCodeTv.setText(MyUtil.shieldCarNumber(driver.getCarCode()));
			driverNameTv.setText(MyUtil.shieldName(driver.getDriverName()));
			goodCountTv.setText("好评数"+driver.getGoodCount());
			LatLng driverLatLng = new LatLng(driver.getLati(), driver.getLongi());
			// Centres the map on the driver's last reported position at zoom level 16 before the
			// first route search runs.
			MapStatus mMapStatus = new MapStatus.Builder().target(driverLatLng).zoom(16).build();
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
			mBaiduMap.setMapStatus(mMapStatusUpdate);
			
			// Only requested when a driver is assigned, because excutePlanRouteSearch reads the
			// driver field.
			excutePlanRouteSearch(taxiOrder);
		}
		//从百度地图获取当前位置信息
		BDLocation curLocation = myApp.getCurLocation();
		// Without a known current location there is no pick-up marker. Route searches also cannot
		// start from the passenger in that case.
		if(curLocation!=null){
			LatLng curLatLng = new LatLng(curLocation.getLatitude(), curLocation.getLongitude());
			BitmapDescriptor bdMyLocation = BitmapDescriptorFactory.fromResource(R.drawable.pick_me_up_here);
			OverlayOptions ooA = new MarkerOptions().position(curLatLng).icon(bdMyLocation).zIndex(9).draggable(false);
			mBaiduMap.addOverlay(ooA);
		}
		//开始定时搜索司机位置信息
		timer.schedule(task, 500, 5000);
		// The timer scheduled just above first fires after 500 ms and then every 5000 ms. A
		// TimerTask can be scheduled only once, so a second 701 message on the same instance would
		// make schedule throw IllegalStateException.
		isRunning = true;
	}
	
	/**
	 * Compares a reported status with the loaded order's status. A different status of "2", "3" or
	 * "1" leaves this screen. In every other case it stores the driver and requests a driving
	 * route from the passenger to that driver, and the result is drawn by the route listener.
	 */
	public void searchDistance(Driver driver,String orderStatus){
		// Does nothing when taxiOrder is null or the status has not changed. Any other new status
		// also falls through to the route search.
		if(taxiOrder!=null&&!orderStatus.equals(taxiOrder.getStatus())){
			setTaxiOrder(taxiOrder);
			// Status "2" also clears the app-wide current order before DriverCancelOrderActivity
			// opens with the full order.
			if(orderStatus.equals("2")){
				//订单已经取消
				myApp.setCurTaxiOrder(null);
				finish();
				Intent i = new Intent(OrderGetOnActivity.this, DriverCancelOrderActivity.class);
				i.putExtra("order", taxiOrder);
				startActivity(i);
				return;
			}else if(orderStatus.equals("3")){
				// finish only marks this activity to close, so the startActivity calls that follow
				// still run and launch the next screen.
				finish();
				Intent i = new Intent(OrderGetOnActivity.this,OrderOnHandlerActivity.class);
				i.putExtra("orderId", taxiOrder.getOrderId());
				startActivity(i);
				return;
			}else if(orderStatus.equals("1")){
				finish();
				Intent i = new Intent(OrderGetOnActivity.this,OrderFee.class);
				i.putExtra("orderId", taxiOrder.getOrderId());
				startActivity(i);
				return;
			}
		}
		// The driver is stored before the location check, so the marker position stays current
		// even when no route search can run.
		this.driver = driver;
		BDLocation bdLocation = myApp.getCurLocation();
		// With no current location the method returns without a route search, and the car marker
		// is not redrawn.
		if (bdLocation == null) return;
		double startLati = bdLocation.getLatitude();
		double startLongti = bdLocation.getLongitude();
		PlanNode stNode = PlanNode.withLocation(new LatLng(startLati,startLongti));
		LatLng endLocation = new LatLng(driver.getLati(),driver.getLongi());
		PlanNode enNode = PlanNode.withLocation(endLocation);
		if(mRoutePlanSearch != null){
			try{
				// ECAR_DIS_FIRST asks the search for the route that favours shortest distance.
				// Failures are printed and otherwise ignored.
				mRoutePlanSearch.drivingSearch(new DrivingRoutePlanOption()
				.from(stNode).to(enNode).policy(DrivingRoutePlanOption.DrivingPolicy.ECAR_DIS_FIRST));
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Removes the previous marker and info window so that only one car is ever shown. It then
	 * draws the car and fills the pop-up with distance and time. For example, 2350 and 150 give a
	 * distance value of 2.35 and a time of "2分钟".
	 */
	public void drawCar(int distanceInt, int duration) {
		System.out.println("---------绘制车辆位置-----");
		// hideInfoWindow only runs once an info window has been created by an earlier call.
		if(carInfoWindow!=null){
			mBaiduMap.hideInfoWindow();
		}
		if(driverMarker!=null){
			driverMarker.remove();
		}
		LatLng driverLatLng = new LatLng(driver.getLati(), driver.getLongi());
		BitmapDescriptor carLocation = BitmapDescriptorFactory.fromResource(R.drawable.car_position);
		OverlayOptions ooAcar = new MarkerOptions().position(driverLatLng).icon(carLocation).zIndex(9).draggable(false);
		driverMarker = (Marker) mBaiduMap.addOverlay(ooAcar);
		final TextView distanct = (TextView) carPopView.findViewById(R.id.distanct);
		TextView timeText = (TextView) carPopView.findViewById(R.id.tv_textview);
		TextView timeTextView = (TextView) carPopView.findViewById(R.id.tv_tetx);
		// Converts metres to kilometres by dividing by 1000.0. For example, 2350 becomes 2.35.
		double distance = distanceInt / 1000.0;//距离 千米
		timeText.setVisibility(View.VISIBLE);
		timeTextView.setVisibility(View.VISIBLE);
		distanct.setText(CommMethod.convertMoneyString(distance, ""));
		TextView useTime = (TextView) carPopView.findViewById(R.id.useTime);
		//耗时
		if (duration < 60) {
			// Durations under 60 are shown as seconds. Otherwise integer division truncates to
			// whole minutes, so 119 shows as "1分钟".
			useTime.setText(duration + "秒");
		} else {
			int minutes = duration / 60;
			useTime.setText(minutes + "分钟");
		}
		//获取司机的屏幕坐标
		if (mBaiduMap.getProjection() != null) {
			// The projection can be null before the map has laid out. In that case the marker is
			// drawn but no info window is shown.
			Point carPoint = mBaiduMap.getProjection().toScreenLocation(driverLatLng);
			// Screen y grows downward, so subtracting the icon height moves the anchor up by one
			// icon.
			carPoint.y -= carLocationHeight;
			//将插件坐标系坐标转变成真实坐标系
			LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(carPoint);
			// Converts the shifted screen point back to map coordinates, so the window stays
			// anchored at that geographic spot when the map moves.
			carInfoWindow = new InfoWindow(carPopView,llInfo,0);
			if(carInfoWindow!=null){
				mBaiduMap.showInfoWindow(carInfoWindow); 
			}
		}
	}
	
	
	public void setListView(List<SuggestionResult.SuggestionInfo> list) {
	
	}
	
	/**
	 * 设置监听器
	 */
	private void setListeners(){
		linearLayouttop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
			}
		});
		backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// driver is set only in setData, so taps before the order has loaded are ignored.
		callDriverImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (driver == null) return;
				callDriver(driver.getTel());
			}
		});
		// The "取消用车" text opens NoGetOnReasonActivity with the current orderId, then closes this
		// screen.
		rightTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(OrderGetOnActivity.this,NoGetOnReasonActivity.class);
				i.putExtra("orderId", orderId);
				startActivity(i);
				finish();
			}
		});
	}
	/**
	 * Cancels the app's current order rather than the taxiOrder field. It uses the code 3 and an
	 * empty string as the task's arguments.
	 */
	public void submitCancel(){
		showProgressDialog();
		// The thread field is shared with submitGetOn. Any request still running is interrupted
		// before a new one starts, so at most one is tracked.
		if(thread!=null&&thread.isAlive()){
			thread.interrupt();
		}
		// Assumes the app holds a current order. A null order makes getOrderId throw here.
		TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
		thread = new Thread(new WaitingCancelOrderTask(this,"",taxiOrder.getOrderId(),3));
		thread.start();
	}
	private void showDialog(){
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_comfirm_msg);
		LinearLayout cancelLayout = (LinearLayout) window.findViewById(R.id.cancelLayout);
		LinearLayout submitLayout = (LinearLayout) window.findViewById(R.id.submitLayout);
		cancelLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});
		// Confirming closes the dialog and finishes the screen before submitCancel starts the
		// cancel request.
		submitLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
				finish();
				submitCancel();
			}
		});
		
	}
	

	/**
	 * Asks the user before placing the call. ACTION_CALL dials straight away, so it needs the
	 * phone-call permission at runtime.
	 */
	public void callDriver(String tel){
		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(this);
		builder.setMessage("呼叫司机："+tel+"？");
		builder.setTitle("提示");
		// Copied into a final local so the anonymous button listener can capture it.
		final String tempTel = tel;
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + tempTel));
				startActivity(intent);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	
	/**
	 * Confirmation dialog built on the shared confirm layout. Only the submit button leads on, to
	 * submitGetOn.
	 */
	private void comfireGetOn(){
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_comfirm_msg);
		LinearLayout cancelLayout = (LinearLayout) window.findViewById(R.id.cancelLayout);
		LinearLayout submitLayout = (LinearLayout) window.findViewById(R.id.submitLayout);
		cancelLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});
		submitLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.cancel();
				submitGetOn();
			}
		});
	}

	public void submitGetOn(){
		showProgressDialog();
		if(thread!=null&&thread.isAlive()){
			thread.interrupt();
		}
		// Hands this activity and the loaded order to GetOnOrderTask on a new thread.
		thread = new Thread(new GetOnOrderTask(this,taxiOrder));
		thread.start();
	}
	/**
	 * Replaces the dialog field each time it is called. handleMessage closes the dialog on every
	 * message it handles.
	 */
	protected void showProgressDialog() {
    	dialog = ProgressDialog.show(this, null,"正在发送，请稍后…");
        // The user can cancel the dialog with back. The request thread is not stopped in that
        // case.
        dialog.setCancelable(true);
	    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
	    });
	}
	protected void closeProgressDialog() {
		if(dialog != null) {
			dialog.dismiss();
			// Clearing the field makes repeated calls harmless no-ops.
			dialog = null;
		}
	}
	
	/**
	 * One-button notice. Dismissing it switches the waiting text to the keep-your-phone-reachable
	 * message and hides the contact view.
	 */
	private void showDialogComfirm(){
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_notice_msg);
		LinearLayout submitLayout = (LinearLayout) window.findViewById(R.id.submitLayout);
		submitLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				waitview.setText("请保持手机畅通，方便司机联系您！");
				contactview.setVisibility(View.GONE);
			}
		});
	}
	
	
	/**
	 * Besides updating the waiting text, confirming this notice also hides the "取消用车" option.
	 */
	public void notice(){
		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(this);
		builder.setMessage("您预约的车已经准备过来接您，请您做好上车准备！");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				waitview.setText("请保持手机畅通，方便司机联系您！");
				rightTv.setVisibility(View.GONE);
				contactview.setVisibility(View.GONE);
			}
		});
		builder.show();
	}
	
	
	/**
	 * Runs on the UI thread because the handler was created in onCreate. Codes 701, 703, 4003 and
	 * 20010 come from GetDataTask. The other codes finish the screen in different ways.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		// Closes any progress dialog first, whatever the code, so every result ends the "sending"
		// state.
		closeProgressDialog();
		switch (msg.what) {
		// 701 means GetDataTask has already stored the parsed order in taxiOrder.
		case 701:
			setData();
			break;
		// 1075 clears the app-wide current order before closing.
		case 1075:
			myApp.setCurTaxiOrder(null);
			finish();
			break;
		// 4001 returns RESULT_OK when the screen was opened from an order-detail screen. Otherwise
		// it opens HomeActivity. The screen closes in both cases.
		case 4001:
			if(fromOrderDetail){
				setResult(RESULT_OK);
			}else{
				finish();
				Intent intent = new Intent(OrderGetOnActivity.this,HomeActivity.class);
				startActivity(intent);
			}
			finish();
			break;
		// 703 is GetDataTask's default code, used when the request threw. 4003 is used when the
		// server answered "forbidden" or "error".
		case 703: //订单详情获取失败
		case 4003:
			myApp.displayToast("请求失败。");
			break;
		case 20010:
			myApp.displayToast("登录失败。");
			break;
		default:
			break;
		}
		// Returning false lets the Handler's own handleMessage run as well.
		return false;
	}
	/**
	 * Cancelling the timer discards the scheduled polling task, so no DriverLocationTask starts
	 * after this screen is gone.
	 */
	@Override
	protected void onDestroy() {
		timer.cancel();
		mMapView.onDestroy();
		super.onDestroy();
		if(mRoutePlanSearch != null){
			mRoutePlanSearch.destroy();
		}
		// Undoes the setCurrentPage call made in onCreate.
		myApp.setCurrentPage("");
	}
	
	/**
	 * Code 18 matches the DriverCancelOrderActivity launch in the receiver, and 910 matches the
	 * OrderOnHandlerActivity launches. Each acts only on RESULT_OK.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("TAXI_PASSENGER", "onActivityResult");
		if(requestCode==911){
			if(resultCode==RESULT_OK){
				finish();
			}
		}else if(requestCode==3){
			//已经取消了订单
			if(resultCode==RESULT_OK){
				finish();
			}
		}else if(requestCode==18){
			// After a driver cancellation is acknowledged, the unfinished-order id is cleared and
			// the user is asked whether to book again.
			if(resultCode==RESULT_OK){
				myApp.setNoFinishOrderId(null);
				continueOrder();
			}
		}else if(requestCode==910){
			// Opens the evaluation screen for the loaded order with request code 40111, and closes
			// this screen.
			if(resultCode==RESULT_OK){
				myApp.setNoFinishOrderId(null);
				finish();
				Intent intent = new Intent(this,EvaluationAddActivity.class);
				intent.putExtra("orderDetail",taxiOrder);
				startActivityForResult(intent, 40111);
			}
		}
	}
	
	
	/**
	 * Sets the shared static flag again, so the already-scheduled timer resumes starting location
	 * fetches.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Log.d("TAXI_PASSENGER", "onResume");
		mMapView.onResume();
		//打开定时器
		isRunning = true;
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
		// Stops polling work while the screen is in the background. The timer itself keeps
		// ticking.
		isRunning = false;
	}
	/**
	 * Set by initReceiver. It must be created before registerReceiver is called, because
	 * registering a null receiver fails.
	 */
	private BroadcastReceiver receiver;
	private void initReceiver() {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, final Intent intent) {
				// Each handled action carries the order JSON in the "response_for_new_order"
				// extra. A JSONException is printed and this screen stays as it is.
				String action = intent.getAction();
				String result;
				TaxiOrder order;
				Log.e("action","action ==="+action);
				if (action.equals("receive_driver_cancel_order")) {
					result = intent.getStringExtra("response_for_new_order");
					try {
						Log.d("", "司机接单情况result====:" + result);
						// Parsing happens before any state changes. Malformed JSON therefore
						// leaves the current order and the screen untouched.
						JSONObject jsonObject = new JSONObject(result);
						order = new TaxiOrder(jsonObject);
						// Clears the app-wide current order, then opens DriverCancelOrderActivity
						// with request code 18. Its RESULT_OK leads to continueOrder.
						myApp.setCurTaxiOrder(null);
						OrderGetOnActivity.this.setTaxiOrder(order);
						finish();
						Intent i = new Intent(OrderGetOnActivity.this,DriverCancelOrderActivity.class);
						i.putExtra("order", order);
						startActivityForResult(i, 18);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if(action.equals("receive_driver_confirm_get_on")){
					// Both get-on actions behave the same way. They clear the current order, store
					// the new one and open OrderOnHandlerActivity with request code 910 without
					// finishing this screen.
					result = intent.getStringExtra("response_for_new_order");
					Log.e("执行9999----------","执行9999--------"+result);
					try {
						JSONObject jsonObject = new JSONObject(result);
						order = new TaxiOrder(jsonObject);
						myApp.setCurTaxiOrder(null);
						Log.e("执行---------","执行-----------------");
						OrderGetOnActivity.this.setTaxiOrder(order);
						Intent i = new Intent(OrderGetOnActivity.this,OrderOnHandlerActivity.class);
						i.putExtra("orderId", order.getOrderId());
						startActivityForResult(i, 910);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else if(action.equals("receive_driver_confirm_get_on_for_geton_page")){
					result = intent.getStringExtra("response_for_new_order");
					Log.e("执行9999","执行9999"+result);
					try {
						JSONObject jsonObject = new JSONObject(result);
						order = new TaxiOrder(jsonObject);
						myApp.setCurTaxiOrder(null);
						Log.e("执行996666+++99","执行999+++++9");
						setTaxiOrder(order);
						Intent i = new Intent(OrderGetOnActivity.this,OrderOnHandlerActivity.class);
						i.putExtra("orderId", order.getOrderId());
						startActivityForResult(i, 910);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else if(action.equals("driver_go_to_get_passenger")){
				}
			}
		};
	}

	/**
	 * Listens for five actions. "receive_car_price" and "driver_go_to_get_passenger" reach
	 * onReceive but change nothing.
	 */
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("receive_driver_cancel_order");
		filter.addAction("receive_car_price");
		filter.addAction("receive_driver_confirm_get_on_for_geton_page");
		filter.addAction("driver_go_to_get_passenger");
		filter.addAction("receive_driver_confirm_get_on");
		registerReceiver(receiver, filter);
	}
	/**
	 * Shown after a driver cancellation. Declining just closes the screen.
	 */
	public void continueOrder(){
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_comfirm_msg);
		TextView messageTv = (TextView) window.findViewById(R.id.messageTv);
		messageTv.setText("司机已取消订单，是否继续打车?");
		LinearLayout cancelLayout = (LinearLayout) window.findViewById(R.id.cancelLayout);
		LinearLayout submitLayout = (LinearLayout) window.findViewById(R.id.submitLayout);
		cancelLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
				dlg.dismiss();
				finish();
			}
		});
		submitLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
				dlg.dismiss();
				// Accepting puts the old order back as the app's current order before
				// OrderComfirmActivity opens, so the booking can restart from it.
				myApp.setCurTaxiOrder(taxiOrder);
				finish();
				Intent i = new Intent(OrderGetOnActivity.this, OrderComfirmActivity.class);
				startActivity(i);
			}
		});
	}
	
	/**
	 * Shows msg in a one-button dialog. Closing it opens the evaluation screen for the taxiOrder
	 * field, not for the order argument.
	 */
	public void showMsg(String msg,TaxiOrder order){
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_msg);
		TextView messageTv = (TextView) window.findViewById(R.id.messageTv);
		messageTv.setText(msg);
		Button closeBtn = (Button) window.findViewById(R.id.closeBtn);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
				dlg.dismiss();
				finish();
				Intent intent = new Intent(OrderGetOnActivity.this,EvaluationAddActivity.class);
				intent.putExtra("orderDetail",taxiOrder);
				startActivityForResult(intent, 40111);
			}
		});
	}
	
	
	/**
	 * Dismisses any earlier instance first, so at most one call prompt is ever open.
	 */
	private void showDialogCallDriver(final String tempTel){
		if (null != alertDialog) {
			alertDialog.dismiss();
			alertDialog = null;
		}
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.no_driver_response);
		
		TextView messageTxt = (TextView)window.findViewById(R.id.messageTxt);//提示信息 
		messageTxt.setText("问问司机到哪了，呼叫司机?");
		
		Button alertLeftBtn = (Button) window.findViewById(R.id.alertLeftBtn);
		alertLeftBtn.setText("呼叫司机");
		Button alertRightBtn = (Button) window.findViewById(R.id.alertRightBtn);
		alertRightBtn.setText("取消");
		
		alertLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.cancel();
				Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + tempTel));
				startActivity(intent);
			}
		});
		alertRightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.cancel();
			}
		});
	}
	
	/**
	 * Searches for a driving route from the passenger's current location to the stored driver. It
	 * only checks its argument for null and otherwise reads the driver field, so setData must have
	 * assigned a driver.
	 */
	public void excutePlanRouteSearch(TaxiOrder taxiOrder){
		if(taxiOrder != null){
			LatLng endLocation = new LatLng(driver.getLati(),driver.getLongi());
			PlanNode enNode = PlanNode.withLocation(endLocation);
			if(mRoutePlanSearch != null){
				try{
					// The current location is read inside the try block. A null location therefore
					// throws a NullPointerException that is caught and printed, and no route is
					// drawn.
					mRoutePlanSearch.drivingSearch(new DrivingRoutePlanOption()
					.from(PlanNode.withLocation(new LatLng(myApp.getCurLocation().getLatitude(), myApp.getCurLocation().getLongitude())))
					.to(enNode).policy(DrivingRoutePlanOption.DrivingPolicy.ECAR_DIS_FIRST));
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}
	

	//加载司机头像
	public void loadPic(String path) {
		// Builds the photo URL by appending the stored path to the api_http_url string resource,
		// with no separator added.
		String url = getResources().getString(R.string.api_http_url);
		String imageUrl = url + path;
		Log.e("imageUrl","imageUrl ==="+imageUrl);
		loadImage(myIconImgeView, imageUrl,R.drawable.tx);
	}

	private void loadImage(ImageView imageView,String url,int id) {
		try{
			// Shows the placeholder straight away, so a slow or failed load never leaves a stale
			// picture on the view.
			imageView.setImageResource(id);
			CallbackImpl callbackImpl = new CallbackImpl(imageView);
			// The loader returns a drawable right away when it already has one. Otherwise the
			// placeholder stays, and the CallbackImpl bound to this view is handed to the loader.
			Drawable cacheImage = loader.loadDrawable(url, callbackImpl);
			if (cacheImage != null) {
				imageView.setImageDrawable(cacheImage);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	

	/**
	 * Fetches one order's details on a background thread. It reports only through the handler, and
	 * the returned list is always null.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
			HttpClient httpclient = new DefaultHttpClient();
			Passenger passenger = myApp.getCurPassenger();
			String url = getResources().getString(R.string.api_http_url);
			url += "/taxi_passenger/orderDetail.faces";
			Log.e("-----------------", "orderId:" + orderId);
			// Sends the current passenger's phone number, password and the orderId as POST
			// parameters. A missing current passenger makes this line throw outside the try block.
			HttpPost request = StreamUtil.post(url, "phoneNum", passenger.getPhoneNum(), "password", passenger.getPassword(), "orderId", orderId);
			Message msg = new Message();
			// Starts as 703, so any exception that skips the assignments below still reports a
			// failed request.
			msg.what = 703;
			try {
				String response = httpclient.execute(request, new BasicResponseHandler());
				Log.d("TAXI_PASSENGER", "response text------------:" + response);
				// Trims the body before comparing it, so trailing whitespace or a newline still
				// matches the plain status words.
				response = response.trim();
				if (response.equals("forbidden")) {
					msg.what = 4003;
				} else if (response.equals("login_error")) {
					msg.what = 20010;
				} else if (response.equals("error")) {
					msg.what = 4003;
				} else {
					JSONObject obj = new JSONObject(response);
					// The order is written on this background thread. setData reads it later, only
					// after message 701 has travelled through the handler.
					taxiOrder = new TaxiOrder(obj);
					msg.what = 701;
				}
			} catch (ClientProtocolException e1) {
				e1.printStackTrace();
				return null;
			} catch (IOException e1) {
				e1.printStackTrace();
				return null;
			} catch (Exception e1) {
				e1.printStackTrace();
				return null;
			} finally {
				// The finally block runs even after the catch blocks return, so handleMessage
				// always gets exactly one message per fetch.
				handler.sendMessage(msg);
			}
			return null;
		}
	}
}
