/*
 * Shows a taxi order in progress: the driver's car on a map with a price and distance bubble, the
 * start and end addresses, the masked plate and the driver's photo. On creation it takes the
 * order, or only its id, from the launching intent and fetches the order details with a background
 * task. That task posts its outcome to a main-thread Handler; on success the views are filled and
 * a 5-second timer is started. While the activity is in front, each tick runs a
 * GainDistancePriceTask thread. Handler messages and broadcasts decide when to leave for the
 * cancel, payment or evaluation screens.
 */
package com.ralveren.taxi.passenger.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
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
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.custom_views.CircularImage;
import com.ralveren.taxi.passenger.entity.Driver;
import com.ralveren.taxi.passenger.entity.Passenger;
import com.ralveren.taxi.passenger.entity.TaxiOrder;
import com.ralveren.taxi.passenger.task.GainDistancePriceTask;
import com.ralveren.taxi.passenger.util.AsyncImageLoader;
import com.ralveren.taxi.passenger.util.CallbackImpl;
import com.ralveren.taxi.passenger.util.CommEnum;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;
import com.ralveren.taxi.passenger.util.MyUtil;
import com.ralveren.taxi.passenger.util.StreamUtil;
import com.ralveren.taxi.passenger.util.Utils;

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
 * Implements Handler.Callback so that handleMessage receives every message sent to handler, both
 * from GetDataTask and from any code given the handler through getHandler().
 */
public class OrderOnHandlerActivity extends BaseActivity implements Constant,Handler.Callback{

	/**
	 * Set from the fetched order in setData and replaced by showDistancePrice; drawCar reads its
	 * coordinates, so it must be non-null before drawCar runs.
	 */
	private Driver driver;
	
	private Handler handler;
	
	private BroadcastReceiver receiver;
	
	private BaiduMap mBaiduMap;
	private InfoWindow carInfoWindow;
	
	private LocationClient mLocClient;
	
	/**
	 * When empty, refresh starts no fetch, so message 701 never comes, setData never runs and the
	 * timer is never started.
	 */
	private String orderId; //可能为空
	/**
	 * Filled from the intent, overwritten by GetDataTask on its worker thread and by setTaxiOrder;
	 * each timer tick passes the current value to a new price task.
	 */
	private TaxiOrder taxiOrder;
	private String driverId; //司机Id
	Timer callDrivertimer;
	/**
	 * Gates the timer's work: setData and onResume set it and onPause clears it, so ticks while
	 * the activity is hidden start no thread even though the timer keeps firing.
	 */
	boolean isRunning = false;
	
	

	/**
	 * Only swaps the order that later ticks and drawCar use; nothing on screen is refreshed here.
	 */
	@Override
	public void setTaxiOrder(TaxiOrder taxiOrder) {
		this.taxiOrder = taxiOrder;
	}

	
	/**
	 * Lets other code post messages into handleMessage on the main thread.
	 */
	public Handler getHandler() {
		return handler;
	}

	private MapView mMapView = null;
	
	private LinearLayout linearLayouttop;
	

	private LinearLayout backLayout;
	private TextView tvTitle;
	private TextView rightTv;
	

	private TextView starttextview;
	private TextView endtextview;
	private TextView carCodeTv;
	
	public CircularImage myIconImgeView;	// 司机头像	
	

	private View carPopView = null;			// 车辆信息泡
	/**
	 * A default only; findViews replaces it with the car icon's intrinsic height in pixels, which
	 * drawCar uses to lift the info window above the marker.
	 */
	private int carLocationHeight = 30;		// 车辆位置中心高
	

	private MyApp myApp = null;
	
	/**
	 * 地图当前缩放级别
	 */
	float curZoomLevel = 15;
	
	/**
	 * 车标列表
	 */
	public List<Marker> carMarkerList = null;
	
	private AsyncImageLoader loader = AsyncImageLoader.getInstance();
	/**
	 * One timer for the whole activity; it is cancelled in onDestroy, and a cancelled Timer
	 * accepts no new tasks.
	 */
	Timer timer = new Timer();
	
	

	/**
	 * handler must exist before refresh, because GetDataTask posts its result to it, and findViews
	 * must run first so the views and map are ready when message 701 arrives.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_on_handler);
		
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		
		findViews();
		setListeners();
		
		Intent intent = getIntent();
		if(intent != null){
			// A full serialized order takes precedence and supplies the id; the plain orderId
			// extra is read only when no order was passed.
			Serializable serialObj = intent.getSerializableExtra("taxiOrder");
			if(serialObj != null){
				taxiOrder = (TaxiOrder)serialObj;
				orderId = taxiOrder.getOrderId();
			}else{
				orderId = intent.getStringExtra("orderId");
			}
		}
		
		refresh();
	}
	
	
	/**
	 * Fetches from the server even when a whole order came with the intent; that passed order is
	 * replaced once message 701 arrives.
	 */
	private void refresh(){
		
 		System.out.println("======orderOnHandler : " + orderId);
			
		if(!TextUtils.isEmpty(orderId)){
			new GetDataTask().execute();
		}
		
	}
	
	/**
	 * Runs on message 701 after GetDataTask has stored the fetched order. It fills the addresses,
	 * loads the photo when the path is non-empty, masks the plate and centres the map on the
	 * driver at zoom 16.
	 */
	private void setData(){
		if(taxiOrder!=null){
			
			starttextview.setText(taxiOrder.getStartAddr());
			endtextview.setText(taxiOrder.getEndAddr());
			
			driver = taxiOrder.getDriver();
			
			//获取司机头像
			if(driver!=null && !TextUtils.isEmpty(driver.getProfilePhoto())){
				loadPic(driver.getProfilePhoto());
			}
				if(driver!=null){
					
					// Appending an empty string turns the id into text whatever its numeric type.
					driverId = driver.getDriverId()+"";
					
					carCodeTv.setText(MyUtil.shieldCarNumber(driver.getCarCode()));
					
					LatLng driverLatLng = new LatLng(driver.getLati(), driver.getLongi()); 
					MapStatus mMapStatus = new MapStatus.Builder().target(driverLatLng).zoom(16).build();
					MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
					mBaiduMap.setMapStatus(mMapStatusUpdate);
				}
				 
				isRunning = true;
				System.out.println("======orderOnHander timer start");
				// The first tick comes 5000 ms after this call and then every 5000 ms, until
				// timer.cancel in onDestroy.
				timer.schedule(task, 5000, 5000);
		}
	}
	
	
	private void findViews() {

		starttextview = (TextView) findViewById(R.id.starttextview);
		linearLayouttop = (LinearLayout) findViewById(R.id.linearLayouttop);

		carCodeTv = (TextView) findViewById(R.id.carCodeTv);
		endtextview = (TextView) findViewById(R.id.endtextview);
		rightTv = (TextView) findViewById(R.id.rightTv);
		rightTv.setVisibility(View.GONE);
		tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText("行驶中");
		backLayout = (LinearLayout) findViewById(R.id.backLayout);

		// Inflated once and reused by every drawCar call as the content of the info window.
		if (carPopView == null) {
			carPopView = super.getLayoutInflater().inflate(
					R.layout.popview_car, null);
		}

		myIconImgeView = (CircularImage) findViewById(R.id.myIconImgeView);
		

		// 获取车图标高
		ImageView carPositionImageView = new ImageView(this);
		// This ImageView is built only to read the icon's intrinsic height and is never added to
		// the layout.
		carPositionImageView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		carPositionImageView.setImageResource(R.drawable.car_position);
		carLocationHeight = carPositionImageView.getDrawable()
				.getIntrinsicHeight();

		mMapView = (MapView) findViewById(R.id.bmapsView);
		mMapView.showZoomControls(false);
		mBaiduMap = mMapView.getMap();
		BDLocation curLocation = myApp.getCurLocation();
		
		 
		// With no cached location the map keeps its default view until setData recentres it on the
		// driver.
		if(curLocation!=null){
			 
			 LatLng curLatLng = new LatLng(curLocation.getLatitude(), curLocation.getLongitude());
				MapStatus mMapStatus = new MapStatus.Builder().target(curLatLng).zoom(16).build();
			 
			 //定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
				MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
				
				 //改变地图状态
				 mBaiduMap.setMapStatus(mMapStatusUpdate);
		}
	}

	/**
	 * 设置监听器
	 */
	private void setListeners() {

		linearLayouttop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * Fires on the timer's own thread and hops to the UI thread, so isRunning and taxiOrder are
	 * read there.
	 */
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(isRunning){
						countPriceFromUrl(taxiOrder);
					}
				}
			});
		}
	};

	/**
	 * new Thread
	 * 计算里程和价格有后台定时更新
	 * @param taxiOrder
	 */
	Thread thread;
	/**
	 * interrupt only sets the previous thread's interrupt flag or wakes it from a blocking call;
	 * whether it stops early depends on GainDistancePriceTask. The field always tracks the latest
	 * thread.
	 */
	private void countPriceFromUrl(TaxiOrder taxiOrder){
		
		if(thread!=null && thread.isAlive()){
			thread.interrupt(); //上一个
		}
		
		thread = new Thread(new GainDistancePriceTask(this,taxiOrder));
		
		thread.start();
	}
	

	/**
	 * Request 18 matches the cancel screen started from the broadcast receiver, and RESULT_OK
	 * there opens the continue dialog. Request 910 is used by both payment screens.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
		if(requestCode ==911){
			if (resultCode == RESULT_OK) {
				finish();
			}
		}else if(requestCode ==3){
			if (resultCode == RESULT_OK) {
				finish();
			}
		}else if(requestCode ==18){	//司机取消订单后
			if (resultCode == RESULT_OK) {
				continueOrder();
			}
		}
		
		else if(requestCode ==910){	//用户支付后  发送评价界面
			if (resultCode == RESULT_OK) {
				// The unfinished-order id is cleared before leaving, so the payment result marks
				// the order as no longer pending in the app.
				myApp.setNoFinishOrderId(null);
				this.finish();
				//跳转到评价界面
				Intent intent = new Intent(OrderOnHandlerActivity.this, EvaluationAddActivity.class);
				intent.putExtra("orderDetail",taxiOrder);
				startActivityForResult(intent, 40111);
			}
		}
	}
	
	
	
	@Override
	protected void onResume(){
		super.onResume();
		mMapView.onResume();
		isRunning = true;
		
	}
	
	
	/**
	 * 当activity不可见的时候停止刷新界面
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
		isRunning = false;
	}
	
	/**
	 * Cancelling the timer stops further ticks, but a price thread that has already started may
	 * still be running.
	 */
	@Override
	protected void onDestroy() {
		timer.cancel();
		mMapView.onDestroy();
		super.onDestroy();
	}
	
	/**
	 * Registers whatever receiver currently holds for both actions, so initReceiver must have set
	 * it first.
	 */
	private void registerReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("receive_driver_cancel_order"); //司机已取消，是否继续打车
		filter.addAction("receive_car_price"); //接收价格数据
		registerReceiver(receiver, filter);
	}
	
	/**
	 * Both choices finish this activity. Cancel returns to HomeActivity; confirm stores the order
	 * in the application and opens OrderComfirmActivity to book again.
	 */
	public void continueOrder() {
		AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_comfirm_msg);

		TextView messageTv = (TextView) window.findViewById(R.id.messageTv);
		messageTv.setText("司机已取消订单，是否继续打车?");
		
		LinearLayout cancelLayout = (LinearLayout) window.findViewById(R.id.cancelLayout);
		LinearLayout submitLayout = (LinearLayout) window.findViewById(R.id.submitLayout);
		cancelLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.cancel();
				dlg.dismiss();
				Intent i = new Intent(OrderOnHandlerActivity.this,HomeActivity.class);
				startActivity(i);
				finish();
			}
		});
		
		submitLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				//继续打车
				myApp.setCurTaxiOrder(taxiOrder);
				Intent i = new Intent(OrderOnHandlerActivity.this,OrderComfirmActivity.class);
				startActivity(i);
				finish();
			}
		});
	}
	
	/**
	 * Both actions carry the order JSON in the response_for_new_order extra; malformed JSON is
	 * only printed and that broadcast is ignored.
	 */
	private void initReceiver() {
		receiver = new BroadcastReceiver() {

			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals("receive_driver_cancel_order")) {
					
					String result = intent.getStringExtra("response_for_new_order");
					try {
						TaxiOrder order = new TaxiOrder(new JSONObject(result));
						setTaxiOrder(order);
						
						finish();
						
						Intent i = new Intent(OrderOnHandlerActivity.this,DriverCancelOrderActivity.class);
						i.putExtra("order", order);
						startActivityForResult(i, 18);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else if(action.equals("receive_car_price")){
				
					String result = intent.getStringExtra("response_for_new_order");
					try {
						TaxiOrder order = new TaxiOrder(new JSONObject(result));
						Log.e(" == ",  "  支付 ==" +  order.getPayType());
						// Cash is recognised by CommEnum.PayType.CASH's value, and a null or any
						// other pay type opens OrderFee. Both screens use request 910, so
						// onActivityResult treats their results alike.
						if(order.getPayType()!=null && order.getPayType().equals(CommEnum.PayType.CASH.getValue())){
							
							//现金,直接进入 订单完成界面，用户自己付费，司机直接输入现金
							Intent i = new Intent(OrderOnHandlerActivity.this, OrderFinishActivity.class);
							i.putExtra("taxiOrder", order);
							startActivityForResult(i, 910);
						}else{
							
							//移动支付
							Intent i = new Intent(OrderOnHandlerActivity.this, OrderFee.class);
							i.putExtra("taxiOrder", order);
							startActivityForResult(i, 910);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
	}	
	
	/**
	 * 显示车辆位置
	 */
	public void drawCar() {
		System.out.println("---------绘制车辆位置-----");
		// The old window and marker are removed first so that each call leaves only one car and
		// one bubble on the map.
		if(carInfoWindow!=null){
			mBaiduMap.hideInfoWindow();
		}
		if(driverMarker!=null){
			driverMarker.remove();
		}
	
			
		LatLng driverLatLng = new LatLng(driver.getLati(), driver.getLongi()); 
		
		BitmapDescriptor carLocation = BitmapDescriptorFactory.fromResource(R.drawable.car_position);
		//定义Maker坐标点
		 
		 OverlayOptions ooAcar = new MarkerOptions().position(driverLatLng)
				 .icon(carLocation)
				 .zIndex(9)
				 .draggable(false);
		 driverMarker = (Marker) mBaiduMap.addOverlay(ooAcar);

		 TextView distanct = (TextView) carPopView.findViewById(R.id.distanct);
		TextView driving = (TextView) carPopView.findViewById(R.id.driving);
		 driving.setText("行驶 ");
		 TextView useTime = (TextView) carPopView.findViewById(R.id.useTime);
		 
		 // The real-time price is passed to Utils.formatPoint with one decimal place.
		 useTime.setText("费用  "+String.valueOf(Utils.formatPoint(taxiOrder.getRealtimeprice(),1))+"元");
			
		 Log.e("999", "taxiOrder.getRealtimedistance() ===" + taxiOrder.getRealtimedistance());  
		 if(taxiOrder.getRealtimedistance()!=null){
			 // The stored distance string is divided by 1000 before formatting, so a stored "2350"
			 // reaches formatPoint as 2.35; a null distance shows "0".
			 distanct.setText(String.valueOf(Utils.formatPoint(Double.valueOf(taxiOrder.getRealtimedistance())/1000,1)));
		 }else{
			 distanct.setText("0");
		 }
		 
		 // Converts the car to screen pixels and lifts it by the icon height before converting
		 // back, so the bubble sits above the icon. With a height of 40, a car at y=500 anchors
		 // the window at y=460.
		 if(mBaiduMap.getProjection()!=null){
			Point carPoint = mBaiduMap.getProjection().toScreenLocation(driverLatLng);
			carPoint.y -= carLocationHeight;
			LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(carPoint); 
			carInfoWindow = new InfoWindow(carPopView,llInfo, 0); 
			if(carInfoWindow!=null){
				mBaiduMap.showInfoWindow(carInfoWindow); 
			}
		}
	}

	/**
	 * Messages 701, 703, 4003 and 20010 come from GetDataTask. On 4001 the car is redrawn, and the
	 * order status then decides whether to leave this screen.
	 */
	@Override
	public boolean handleMessage(Message msg) {
	
		switch (msg.what) {
		case 701: //成功
			setData();
			break;
		case 703: //订单详情获取失败
		case 4003: //请求失败
			myApp.displayToast("请求失败。");
			break;
		case 4001:
			drawCar();
			
			if(taxiOrder!=null){
				System.out.println("orderonhandler taxiOrder.getStatus():"+taxiOrder.getStatus());
				// Status "2" clears the app's current order and opens the cancel screen; status
				// "1" leaves for payment. Any other status keeps the activity open.
				if(taxiOrder.getStatus().equals("2")){
					//订单被司机取消了
					myApp.setCurTaxiOrder(null);//移除订单
					finish();
					Intent i = new Intent(OrderOnHandlerActivity.this,DriverCancelOrderActivity.class);
					i.putExtra("order", taxiOrder);
					startActivity(i);
					
					
				}else if(taxiOrder.getStatus().equals("1")){
					
					finish();
					
					// Here cash is matched by the literal "C", and the next screen receives only
					// the order id, unlike the broadcast path, which passes the whole order.
					if("C".equals(taxiOrder.getPayType())){
						//现金,直接进入 订单完成界面，用户自己付费，司机直接输入现金
						Intent i = new Intent(OrderOnHandlerActivity.this, OrderFinishActivity.class);
						i.putExtra("orderId", taxiOrder.getOrderId());
						startActivity(i);
					}else{
						//移动支付
						Intent i = new Intent(OrderOnHandlerActivity.this, OrderFee.class);
						i.putExtra("orderId", taxiOrder.getOrderId());
						startActivity(i);
					}
				}
			}
			break;
			
		case 20010:
			myApp.displayToast("登录失败。");
			break;
		}
		// Returning false lets the Handler's own handleMessage run as well; a plain Handler does
		// nothing there.
		return false;
	}
	

	
	/**
	 * Only stores the driver; nothing is redrawn until drawCar runs.
	 */
	public void showDistancePrice(Driver driver) {
		this.driver = driver;
	}
	
	private Marker driverMarker;	//车标

	/**
	 * Always posts exactly one message from the finally block. It is 703 by default, which also
	 * stays on any exception; 4003 for "forbidden" or "error"; 20010 for "login_error"; and 701
	 * once the body has parsed into taxiOrder.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {

			HttpClient httpclient = new DefaultHttpClient();
			Passenger passenger = myApp.getCurPassenger();
			String url = getResources().getString(R.string.api_http_url);
			url = url + "/taxi_passenger/orderDetail.faces";
			
			Log.e("-----------------","orderId:"+orderId);
			
			HttpPost request = StreamUtil.post(url, "phoneNum", passenger.getPhoneNum(), "password", passenger.getPassword(), "orderId", orderId);
			Message msg = new Message();
			msg.what = 703;
			try {
				
				String response = httpclient.execute(request, new BasicResponseHandler());
				Log.d("TAXI_PASSENGER", "response text------------:"+response);
				response = response.trim();
				if (response.equals("forbidden")) {
					msg.what = 4003;			
				}else if(response.equals("login_error")){
					msg.what = 20010;
				}
				else if(response.equals("error")){
					msg.what = 4003;
					
				}else{
					// taxiOrder is written on the worker thread before message 701 is sent, so
					// setData reads the new order.
					JSONObject obj = new JSONObject(response);
					taxiOrder = new TaxiOrder(obj);
					msg.what = 701;
				}
				
			}catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}finally{
				handler.sendMessage(msg);
			}


			return null;
		}

		
	}
	
	
	GeoCoder mSearch ;
	/**
	 * Only driving results are handled. An error or null result does nothing; otherwise the first
	 * returned route line is logged with its title, distance and duration.
	 */
	OnGetRoutePlanResultListener routePlanResultlistener = new OnGetRoutePlanResultListener(){

		@Override
		public void onGetWalkingRouteResult(WalkingRouteResult result) {
			
		}

		@Override
		public void onGetTransitRouteResult(TransitRouteResult result) {
			
		}

		@Override
		public void onGetDrivingRouteResult(DrivingRouteResult result) {
			Log.e("result", "result 666666666 ===="+(result));
			
			if(result==null||result.error!=SearchResult.ERRORNO.NO_ERROR){
				
			}else{
				
				Log.e("result", "result 111 ===="+(result));
				
				if(mBaiduMap!=null){
					DrivingRouteLine route = result.getRouteLines().get(0);

					System.out.println(" title :"+route.getTitle()+" distance:"+route.getDistance()+" Duration"+route.getDuration());
				}
				
			}
		}

		@Override
		public void onGetBikingRouteResult(BikingRouteResult result) {
			
			
		}
		
	};
	
	/**
	 * The path is appended directly to the API base URL, so any separator between them must come
	 * from one of the two strings.
	 */
	public  void loadPic(String path){
		 	
		 		String url = getResources().getString(R.string.api_http_url);
		 		String imageUrl = url + path;
		 		
		 		Log.e("imageUrl", "imageUrl ===" + imageUrl);
				loadImage(myIconImgeView, imageUrl, R.drawable.tx);
			
		 }
		 
		 /**
		  * Shows the placeholder first. A cached drawable replaces it at once; otherwise
		  * CallbackImpl is handed to the loader for the later result, and any exception leaves the
		  * placeholder in place.
		  */
		 private void loadImage(ImageView imageView,String url,int id){
				try {
					
						imageView.setImageResource(id);//先设置为默认
					CallbackImpl callbackImpl = new CallbackImpl(imageView);
			        Drawable cacheImage = loader.loadDrawable(url,callbackImpl);//有缓存时直接返回缓存的Drawable
			        if(cacheImage!=null){
			        	imageView.setImageDrawable(cacheImage);
			        }
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	
}
