/*
 * Shows the passenger's waiting screen after a taxi order is placed: it centres a map on the
 * pickup point, fetches nearby cars, marks them and pushes the order to their drivers one at a
 * time. Control runs through the Handler: onCreate posts a location message, location() starts the
 * car fetch and a one-second countdown, and background tasks report back as handler messages that
 * advance to the next driver, refresh the price or close the screen. Accepted orders arrive either
 * by broadcast or by order-detail polling, and both end in driverResponse. The current order and
 * driver list live in MyApp, and countdown fields are only touched on the UI thread.
 */
package com.ralveren.taxi.passenger.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.entity.Driver;
import com.ralveren.taxi.passenger.entity.Passenger;
import com.ralveren.taxi.passenger.entity.TaxiOrder;
import com.ralveren.taxi.passenger.task.CancelOrderTask;
import com.ralveren.taxi.passenger.task.GetCarListTask;
import com.ralveren.taxi.passenger.task.PushOrderTask;
import com.ralveren.taxi.passenger.task.UpdateOrderTypeTask;
import com.ralveren.taxi.passenger.task.WaitingCancelOrderTask;
import com.ralveren.taxi.passenger.util.CommMethod;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;
import com.ralveren.taxi.passenger.util.StreamUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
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
 * Implements Handler.Callback so that messages posted by the task threads, which receive this
 * activity, are handled on the main looper.
 */
public class OrderWaitingActivity extends Activity implements Constant,
		Handler.Callback {

	// 地址解释后，设置起点坐标，显示车子。
	private final int WHAT_ADDRESS_LOCATION = 10711;
	// 播放铃声
	private final int PLAY_MUSIC = 10321;
	private MapView mMapView;// 地图控件
	private BaiduMap mBaiduMap;
	private MyApp myApp;
	private TaxiOrder taxiOrder;
	private LatLng startLatLng;

	private Handler handler;
	private BroadcastReceiver receiver;

	private Button price0Btn, price3Btn, price5Btn, price10Btn, updateTipBtn,
			cancelBtn;
	private TextView rightTv;
	private TextView priceTv, tipTv, pushDriverCount,tvTitle;
	private TextView timeWait;// 倒计时剩余时间，秒
	private LinearLayout updatePriceLayout, bottomPriceLayout;// 更新价格界面，底部加价和小费操作

	private List<Marker> carMarkerList;// 地图上停车的位置
	
	/**
	 * A java.util.Timer cannot be rescheduled after cancel(), and one TimerTask can be scheduled
	 * only once, so location() must start the countdown at most once per instance.
	 */
	Timer timer = new Timer();
	/**
	 * Gates the countdown: the timer keeps firing every second, but ticks do nothing while this is
	 * false.
	 */
	boolean isRunning = false;
	private int defaultLimit = 50;
	/**
	 * Starts at 50 and drops by one per tick; successUpdatePrice puts it back to defaultLimit for
	 * a new round.
	 */
	private int secondsLeft = defaultLimit;// 等待秒数
	// 每次推送司机的序号
	private int driverListIndex = 0;
	private String tip = "0";// 小费
	private boolean isShowChangePrice = false;
	// 监听
	private boolean startCheckStatus = false;
	// 是否主动修改过小费
	private boolean changeTip = false;
	private int showDialogOrderTypeCount = 0;
	private String carTypeId;
	private AlertDialog alertDialog;
	private TextView alertLeftBtn;
	private TextView alertRightBtn;
	private int rePushDriverCount = 1;

	/**
	 * Gives outside code a way to post results back to this activity's main-thread handler.
	 */
	public Handler getHandler() {
		return handler;
	}

	/**
	 * Replaces only the local field; most methods read the order again from
	 * myApp.getCurTaxiOrder() instead.
	 */
	public void setTaxiOrder(TaxiOrder taxiOrder) {
		this.taxiOrder = taxiOrder;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_waiting);

		myApp = (MyApp) getApplication();
		handler = new Handler(this);

		findViews();
		setListeners();
		// 获取地址的坐标点
		handler.sendEmptyMessage(WHAT_ADDRESS_LOCATION);
	}

	/**
	 * Besides binding views, this loads the current order, shows its price and registers the
	 * broadcast receiver, so onDestroy's unregister relies on this having run.
	 */
	private void findViews() {

		tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText("等待应答");
		timeWait = (TextView) findViewById(R.id.timeWait);
		rightTv = (TextView) findViewById(R.id.rightTv);
		pushDriverCount = (TextView) findViewById(R.id.pushDriverCount);

		updatePriceLayout = (LinearLayout) findViewById(R.id.updatePriceLayout);
		bottomPriceLayout = (LinearLayout) findViewById(R.id.bottomPriceLayout);
		price0Btn = (Button) findViewById(R.id.price0Btn);
		price3Btn = (Button) findViewById(R.id.price3Btn);
		price5Btn = (Button) findViewById(R.id.price5Btn);
		price10Btn = (Button) findViewById(R.id.price10Btn);
		updateTipBtn = (Button) findViewById(R.id.updateTipBtn);
		cancelBtn = (Button) findViewById(R.id.cancelBtn);

		priceTv = (TextView) findViewById(R.id.priceTv);
		tipTv = (TextView) findViewById(R.id.tipTv);

		mMapView = (MapView) findViewById(R.id.bmapsView);
		mMapView.showZoomControls(false);
		mBaiduMap = mMapView.getMap();

		taxiOrder = myApp.getCurTaxiOrder();
		Log.e("taxiOrder", "taxiOrder ==" + taxiOrder);
		// 预约单，没有底部的价格调整
		if (taxiOrder.getUseTime() != null) {
			bottomPriceLayout.setVisibility(View.GONE);
		}

		setPrice();
		initReceiver();
		registerReceiver();
	}

	// 设置地址坐标，发送单车的位置
	private void location() {
		// Without start coordinates nothing is fetched and the countdown timer is never started.
		if (taxiOrder == null || taxiOrder.getStartLat() == null
				|| taxiOrder.getStartLng() == null) {
			return;
		}

		// Double.parseDouble throws NumberFormatException on a non-numeric coordinate string, and
		// nothing here catches it.
		double lati = Double.parseDouble(taxiOrder.getStartLat());
		double longti = Double.parseDouble(taxiOrder.getStartLng());
		Log.e("纬度", "lati  ========" + lati);
		Log.e("经度", "longti  ========" + longti);
		// The car fetch runs on its own thread, and its result comes back later as message 701,
		// which leads to showCar.
		refreshCarList();// 发送单车

		startLatLng = new LatLng(lati, longti);
		MapStatus mMapStatus = new MapStatus.Builder().target(startLatLng)
				.zoom(16).build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(mMapStatus);
		mBaiduMap.setMapStatus(mMapStatusUpdate);

		BitmapDescriptor bdMyLocation = BitmapDescriptorFactory
				.fromResource(R.drawable.pick_me_up_here);
		OverlayOptions ooA = new MarkerOptions().position(startLatLng)
				.icon(bdMyLocation).zIndex(9).draggable(false);
		mBaiduMap.addOverlay(ooA);
		// 去掉多余按钮
		int count = mMapView.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = mMapView.getChildAt(i);
			if (child instanceof ZoomControls
					|| child instanceof RelativeLayout) {
				child.setVisibility(View.INVISIBLE);
			} else if (child instanceof ImageView) {
				child.setVisibility(View.INVISIBLE);
			}
		}
		// First tick after one second, then every second; the task body is posted to the UI thread
		// because Timer runs it on its own thread.
		timer.schedule(task, 1000, 1000);
		isRunning = true;
	}

	// 刷新司机列表
	private void refreshCarList() {
		// Type "z" maps to service type "2" and any other non-null type to "1"; a null type sends
		// null. The car type comes from the intent extra, and the order's own value is only
		// printed.
		TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
		String serviceType = null;
		if (taxiOrder.getType() != null) {
			if (taxiOrder.getType().equals("z")) {
				serviceType = "2";
			} else {
				serviceType = "1";
			}
		}
		System.out.println("=======serviceType:" + serviceType);
		if (getIntent() != null) {
			carTypeId = (String) getIntent().getSerializableExtra("carTypeId");
		}
		System.out.println("=======CarTypeId:" + taxiOrder.getCarTypeId());
		new Thread(new GetCarListTask(this, taxiOrder.getStartLat(),
				taxiOrder.getStartLng(), carTypeId, "OrderWaitingActivity",
				serviceType)).start();
	}

	/**
	 * Shows price and tip in yuan; an empty or null tip shows "0", otherwise e.g. "5" is parsed to
	 * 5.0 and formatted by convertMoneyString. It also resets the pushed-driver counter, which
	 * handleMessage reads as the next index.
	 */
	private void setPrice() {
		TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
		priceTv.setText(CommMethod.convertMoneyString(taxiOrder.getPrice(),
				null) + "元");
		// 小费
		String tip = taxiOrder.getTip();
		if (tip == null || tip.length() == 0) {
			tip = "0";
		} else {
			double tipDouble = Double.parseDouble(tip);
			tip = CommMethod.convertMoneyString(tipDouble, null);
		}
		tipTv.setText(tip + "元");
		pushDriverCount.setText("0");
	}

	public void setListView(List<SuggestionResult.SuggestionInfo> list) {

	}

	private void setListeners() {
		// The cancel screen's result comes back to onActivityResult under request code 3.
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivityForResult(new Intent(OrderWaitingActivity.this, PassengerCancelOrder.class), 3);
			}
		});
		rightTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showDialogComfirm();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			showDialogComfirm();
			ret = true;
		} else
			ret = super.onKeyDown(keyCode, event);

		return ret;
	}

	ProgressDialog dialog = null;

	/**
	 * 显示进度条
	 */
	protected void showProgressDialog() {
		// Used before cancel requests; it closes itself after 10 seconds, and any handled message
		// also closes it.
		dialog = ProgressDialog.show(this, null, "正在发送，请稍后…");
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		// 10秒没有回复，关闭
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				System.out.println("10秒没有回复，关闭loading");
				closeProgressDialog();
			}
		}, 10000);
	}

	/**
	 * 关闭进度条
	 */
	protected void closeProgressDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Runs for every message, including the location and ringtone ones, so any reply from a
		// task ends the loading state.
		closeProgressDialog();

		switch (msg.what) {
		// http后台返回，车辆数据读取完毕
		case 701:
			showCar();
			break;
		case 4003:
			myApp.displayToast("请求失败。");
			break;
		case 20010:
			myApp.displayToast("登录失败。");
			break;
		case PLAY_MUSIC:
			myApp.playDingDongMusic();
			break;
		case WHAT_ADDRESS_LOCATION:
			location();
			break;
		// 推送给司机后，司机没有应答，或者没人接单。
		case 1070: {
			// The counter text doubles as the next driver index. With 3 drivers, the first
			// no-answer makes it 1 and pushes driver 1; after the third it is 3, which is not
			// below 3, so pushing stops and polling is switched on. parseInt relies on the text
			// only ever being set by this class.
			String pushDriverCountStr = pushDriverCount.getText().toString();
			int pushCount = Integer.parseInt(pushDriverCountStr) + 1;
			pushDriverCount.setText(pushCount + "");
			if (pushCount < myApp.getCurDriverList().size()) {
				driverListIndex = pushCount;
				pushDriver(driverListIndex);
			} else {
				System.out.println("已通知完:" + pushCount);
				
				startCheckStatus = true;
			}
			break;
		}
		// 查询订单返回，司机已接单。
		case 1076: {
			// GetOrderTask sends this code only when the fetched order already has a driver.
			Bundle data = msg.getData();
			if (data != null) {
				TaxiOrder taxiOrder = (TaxiOrder) data
						.getSerializable("taxiOrder");
				if (taxiOrder != null) {
					driverResponse(taxiOrder);
				}
			}
			break;
		}
		// 取消失败，司机已经接单。查询订单
		case 1078: {
			myApp.displayToast("取消失败，司机已接单。");
			// Since the driver has taken the order, the order is fetched again so that a 1076
			// reply can move on to the pickup screen.
			TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
			// 查询订单接口
			new GetOrderTask(taxiOrder.getOrderId()).execute();
			break;
		}
		case 4001:
			successUpdatePrice();
			break;
		// 清空当前订单并关闭页面
		case 1075:
			// Clears the shared current order before closing, so other screens no longer see a
			// pending order.
			myApp.setCurTaxiOrder(null);
			OrderWaitingActivity.this.finish();
			break;
		case 1079:
			successUpdatePrice();
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Sends a cancel through CancelOrderTask on the shared thread field, interrupting any earlier
	 * task thread first; interrupt() only sets a flag, so that thread may still finish its
	 * request.
	 */
	public void confirmCancelOrder() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认取消订单？");
		builder.setTitle("提示");
		// 添加“确定”按钮
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				if (thread != null && thread.isAlive()) {
					thread.interrupt();
				}

				thread = new Thread(new CancelOrderTask(
						OrderWaitingActivity.this, "", taxiOrder.getOrderId()
								+ "", 2));
				thread.start();

				dialog.dismiss();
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

	///////////////////司机发送，定时器////////////////////
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			runOnUiThread(new Runnable() { // UI thread
				@Override
				public void run() {
					if (isRunning) {
						secondsLeft--;
						Log.d("TAXI_PASSENGER", "secondsLeft==" + secondsLeft);
						timeWait.setText(secondsLeft + "");

						if (secondsLeft == 0) {
							isRunning = false;

							// 显示无司机应答弹窗
							showDialogNoDriver();
						}
						// 轮训司机接单状态。
						if (startCheckStatus) {
							if (secondsLeft % 10 == 0) {
								TaxiOrder nowTaxiOrder = myApp.getCurTaxiOrder();
								// 查询订单接口
								new GetOrderTask(nowTaxiOrder.getOrderId()).execute();
							}
						}
					}
				}
			});
		}
	};

	@Override
	protected void onDestroy() {
		// Cancelling the timer stops ticks from touching views after destruction; the receiver
		// registered in findViews must be released here as well.
		timer.cancel();
		unregisterReceiver(receiver);
		mMapView.onDestroy();
		super.onDestroy();
	}

	///////////////////司机发送，定时器////////////////////

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("TAXI_PASSENGER", "onActivityResult");
		if (requestCode == 911) {
			if (resultCode == RESULT_OK) {
				OrderWaitingActivity.this.finish();
			}
		} else if (requestCode == 3) {
			if (resultCode == RESULT_OK) {
				if (data.getExtras() != null) {
					boolean addPrice = data.getExtras().getBoolean("addPrice");
					if (addPrice) {
						Intent i = new Intent(this, OrderUpdatePriceActivity.class);
						startActivityForResult(i, 1071);
					}
				} else {
					OrderWaitingActivity.this.finish();
				}
			}
		} else if (requestCode == 1071) {
			if (resultCode == RESULT_OK) {
				successUpdatePrice();
			} else {
				OrderWaitingActivity.this.finish();
			}
		}
	}

	// 成功修改价格
	private void successUpdatePrice() {
		// Starts a new round: countdown back to 50, ticking resumed, price and counter redrawn,
		// and cars fetched again, which through showCar pushes from the first driver.
		secondsLeft = defaultLimit;
		isRunning = true;
		setPrice();
		pushDriverCount.setText("0");
		// 再次获取当前司机位置。发送
		refreshCarList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("TAXI_PASSENGER", "onResume");
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	// 显示单车
	public void showCar() {
		Log.d("TAXI_PASSENGER", "showCar");
		if (carMarkerList != null && carMarkerList.size() > 0) {
			for (Marker marker : carMarkerList) {
				marker.remove();
			}
		}
		int zIndex = 1001;
		BitmapDescriptor bdCarLocation = BitmapDescriptorFactory
				.fromResource(R.drawable.car_position);

		// 显示新的车子
		if (myApp.getCurDriverList() != null
				&& myApp.getCurDriverList().size() > 0) {
			carMarkerList = new LinkedList<Marker>();
			int driverCount = myApp.getCurDriverList().size();
			for (int i = 0; i < driverCount; i++) {
				Driver driver = myApp.getCurDriverList().get(i);
				final LatLng llcarLocation = new LatLng(driver.getLati(),
						driver.getLongi());
				Log.d("TAXI_PASSENGER", "lati:" + driver.getLati() + " longti:"
						+ driver.getLongi());
				OverlayOptions ooA = new MarkerOptions()
						.position(llcarLocation).icon(bdCarLocation)
						.zIndex(zIndex + i).draggable(false);
				Log.d("TAXI_PASSENGER", "add a car name==" + driver.getDriverName());
				Marker newMarker = (Marker) mBaiduMap.addOverlay(ooA);
				carMarkerList.add(newMarker);
			}

			driverListIndex = 0;
			// 推送司机
			pushDriver(driverListIndex);
		}
	}

	/**
	 * An index beyond the list is ignored. Each push runs on its own thread, and a missing answer
	 * comes back as message 1070.
	 */
	private void pushDriver(int index) {
		System.out.println("pushDriver----:" + index);
		TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
		if (myApp.getCurDriverList() != null
				&& myApp.getCurDriverList().size() > 0) {
			if (index < myApp.getCurDriverList().size()) {
				Driver driver = myApp.getCurDriverList().get(index);
				new Thread(new PushOrderTask(this, driver.getTel(), taxiOrder
						.getOrderId())).start();
			}
		}
	}

	/**
	 * 广播，长连接返回的数据
	 */
	private void initReceiver() {
		// All three actions carry the order JSON in the same extra and end in driverResponse; a
		// JSON parse failure is printed and the broadcast is dropped.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// 反馈一：司机收到订单，同意接单
				if (action.equals("reveive_driver_resopnse_success")) {
					String result = intent
							.getStringExtra("response_for_new_order");
					Log.e("result", "result ===" + result);
					try {
						System.out.println("司机接单情况result====:" + result);
						TaxiOrder order = new TaxiOrder(new JSONObject(result));

						Log.e("order", "order ===" + order);

						driverResponse(order);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// 反馈二：司机到达乘客位置
				} else if (action.equals("driver_go_to_get_passenger") || action
						.equals("receive_driver_confirm_get_on")) {
					String result = intent
							.getStringExtra("response_for_new_order");
					try {
						TaxiOrder order = new TaxiOrder(new JSONObject(result));
						// 接单的反馈信息和接乘客的反馈信息，都走这个方法。
						driverResponse(order);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		};
	}

	/**
	 * Stops polling and the timer before leaving. finish() only schedules the close, so starting
	 * OrderGetOnActivity from this context afterwards still works. The order id is stored in MyApp
	 * as unfinished.
	 */
	private void driverResponse(TaxiOrder order) {
		startCheckStatus = false;
		timer.cancel();
		OrderWaitingActivity.this.finish();
		Log.e("执行----", "执行----");
		myApp.setNoFinishOrderId(order.getOrderId());
		System.out.println("----小费：" + order.getTip());
		Intent i = new Intent(this, OrderGetOnActivity.class);
		i.putExtra("taxiOrder", order);
		startActivity(i);
	}

	/**
	 * Takes no arguments, so it overloads rather than overrides Context.registerReceiver, which
	 * the last line calls.
	 */
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("reveive_driver_resopnse_success");
		filter.addAction("driver_go_to_get_passenger");
		filter.addAction("receive_driver_confirm_get_on");
		this.registerReceiver(receiver, filter);
	}
	
	///////弹窗///////
	private void showDialogNoDriver() {
		if(alertDialog != null) {
			alertDialog.dismiss();
			alertDialog = null;
		}
		alertDialog = new AlertDialog.Builder(this).create();

		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.dialog_only_comfirm_msg);
		
		LinearLayout submitLayout = (LinearLayout) window
				.findViewById(R.id.submitLayout);
		TextView messageTv = (TextView) window
				.findViewById(R.id.messageTv);
		messageTv.setText("附近没有司机应答");
		
		submitLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.cancel();
				submitCancel();
			}
		});
	}
	///////弹窗///////
	// ------------------------------------------

	private void showDialogComfirm() {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_comfirm_msg);
		
		LinearLayout cancelLayout = (LinearLayout) window
				.findViewById(R.id.cancelLayout);
		LinearLayout submitLayout = (LinearLayout) window
				.findViewById(R.id.submitLayout);
		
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
				submitCancel();
			}
		});
	}

	/**
	 * Cancels before any driver accepts, reusing the shared thread field; replies arrive as
	 * handler messages, and the progress dialog shown here closes on the first one or after 10
	 * seconds.
	 */
	public void submitCancel() {
		showProgressDialog();
		if (thread != null && thread.isAlive()) {
			thread.interrupt();
		}
		TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
		// 等待司机接单前的取消
		thread = new Thread(new WaitingCancelOrderTask(this, "",
				taxiOrder.getOrderId(), 2));
		thread.start();
	}

	// ///////////////////////////////////////////////////////////////////////////
	Thread thread;

	private void updateOrderType() {
		showProgressDialog();

		if (thread != null && thread.isAlive()) {
			thread.interrupt();
		}

		TaxiOrder order = myApp.getCurTaxiOrder();
		thread = new Thread(new UpdateOrderTypeTask(this, order.getOrderId()));
		thread.start();
	}
	
	/**
	 * Polls the order-detail endpoint with the passenger's phone number, password and order id,
	 * and reports only an assigned driver, through message 1076.
	 */
	private class GetOrderTask extends
	AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
        String orderId;

        public GetOrderTask(String orderId) {
            this.orderId = orderId;
        }

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(
		Void... params) {
			// A new HttpClient is made for each poll and nothing is shared between requests.
			HttpClient httpclient = new DefaultHttpClient(); 
			Passenger passenger = myApp.getCurPassenger();
			String url = getResources().getString(R.string.api_http_url);
			url += "/taxi_passenger/orderDetail.faces";
			
			Log.d("TAXI_PASSENGER", "监听订单状态:" + orderId);
			HttpPost request = StreamUtil.post(url, "phoneNum", passenger.getPhoneNum(), "password", passenger.getPassword(), "orderId", orderId);
			try {
				String response = httpclient.execute(request, new BasicResponseHandler());  
				Log.d("TAXI_PASSENGER", "response text------------:" + response);
				response = response.trim();
				// The plain replies "forbidden", "login_error" and "error" are ignored; anything
				// else is parsed as order JSON.
				if (response.equals("forbidden")) {
				} else if (response.equals("login_error")) {// 登陆信息错误
					// 不跳转
				} else if (response.equals("error")) {
				} else {
					JSONObject jsonObj = new JSONObject(response);
					TaxiOrder orderDetail = new TaxiOrder(jsonObj);
					if (orderDetail.getDriver() != null) {
						Message msg = new Message();
						Bundle data = new Bundle();
						data.putSerializable("taxiOrder", orderDetail);
						msg.setData(data);
						// 已有司机接单，交给handleMessage处理
						msg.what = 1076;
						handler.sendMessage(msg);
					}
				}
			} catch (ClientProtocolException e) {
				// Every failure is only printed, so a failed poll simply waits for the next
				// 10-second tick.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The result is always null and no onPostExecute exists; results reach the UI only
			// through the handler message above.
			return null;
		}
	}	
}
