/*
 * Lets a passenger confirm a taxi order, either now or reserved for a later time, by filling in
 * the order held in MyApp's current TaxiOrder and sending it to the server. Start and end
 * coordinates go into a Baidu driving route search. The first route's distance and duration start
 * a price-counting thread, whose reply reaches handleMessage and is shown as the price. Submitting
 * checks the inputs and starts a NewOrderTask. Its reply message opens the waiting screen, shows
 * an error, or opens a dialog about an unfinished order. Background tasks share the single
 * `thread` slot, and child screens for time and place report back through onActivityResult, which
 * reruns the distance search.
 */
package com.ralveren.taxi.passenger.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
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
import com.ralveren.taxi.passenger.custom_views.ClearEditText;
import com.ralveren.taxi.passenger.entity.AddressInfo;
import com.ralveren.taxi.passenger.entity.CarTypeData;
import com.ralveren.taxi.passenger.entity.TaxiOrder;
import com.ralveren.taxi.passenger.task.CountPriceTask;
import com.ralveren.taxi.passenger.task.GetBondTask;
import com.ralveren.taxi.passenger.task.NewOrderTask;
import com.ralveren.taxi.passenger.util.CommEnum;
import com.ralveren.taxi.passenger.util.CommMethod;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements Handler.Callback so that replies from background threads come back as messages to
 * handleMessage, on the thread that built `handler` in onCreate.
 */
@SuppressLint("SimpleDateFormat")
public class OrderComfirmActivity extends Activity implements
		Constant,  Handler.Callback {

	/**
	 * Must be set before this activity starts, because findViews compares it with equals.
	 * "favourable" keeps the reservation time row, and "taxi" allows a preset end address to be
	 * shown.
	 */
	public static String parameter;
	private TextView tvTitle;

	private LinearLayout backLayout;
	private LinearLayout reserveEndPlaceLayout;
	private LinearLayout linelayout;
	private LinearLayout lineid;
	private LinearLayout reserveTimeLayout;
	private TextView textviewbtn;
	private TextView reserveTimeText;
	private LinearLayout reserveStartPlaceLayout;
	private LinearLayout reserveSubmitLayout;
	private TextView carIncome;
	private TextView carHight;
	private LinearLayout jingjiLv;
	private LinearLayout gaoduanLayout;
	private ImageView jingjiSelect;
	private ImageView gaoduanSelect;

	private TextView reserveStartText;
	private TextView reserveEndText;
	private String reserveTimeStr;
	private Button people1Btn;
	private Button people2Btn;
	private Button people3Btn;
	private Button price0Btn;
	private Button price3Btn;
	private Button price5Btn;
	private Button price10Btn;
	private ClearEditText priceEdit;
	private TextView priceTxt;
	private TextView couponPriceTxt;
	/**
	 * Starts at "1" and is replaced only by the three people buttons; it is copied onto the order
	 * at submit.
	 */
	private String peopleCount = "1";
	private LinearLayout couponLayout;
	private TextView distanceTv;
	private ProgressBar progressBar;
	private LinearLayout bondLayout;
	private TextView bondText;
	private TextView reserveDriverSign;

	/**
	 * Stays null until a tip button is pressed; both submit paths copy it onto the order as it is.
	 */
	private String tip;
	/**
	 * Set from outside through setCountPrice and parsed with Double.parseDouble in message 1072,
	 * so it must hold a numeric string or null.
	 */
	private String countPrice;
	private String couponPrice;
	/**
	 * Route distance in meters as text. While it is empty, countPriceFromUrl starts no task, so no
	 * price can appear before a route has been found.
	 */
	private String distance_meter;
	/**
	 * First holds the route duration in seconds, then is replaced by whole minutes from
	 * getTimeFormatCn before it is passed to the price task.
	 */
	private String useMinute;
    /**
     * Route distance in kilometers, used for the distance label and passed along when the car type
     * changes.
     */
    private double distance;
	private MyApp myApp;
	/**
	 * Sent once from onCreate so that the map centres on the current location after onCreate
	 * returns.
	 */
	private final int WHAT_NEW_LOCATION = 107;
	private final int WHAT_CAR_TYPE = 10333;
	private int BAIDU_MAP_DEFAULT_ZOOM_LEVEL = 16;
	private final int MAP_ANIMATION_DEFAULT_DURATION = 300;

	private Handler handler;

    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private RoutePlanSearch mRoutePlanSearch;

	/**
	 * Either 1 or 2, matching the car type ids "1" and "2" that message WHAT_CAR_TYPE reads. It is
	 * passed to the price and order tasks and to the waiting screen.
	 */
	private int carType = 1;
	/**
	 * Filled by GetCarTypeTask on a worker thread and read on the main thread only after that task
	 * posts WHAT_CAR_TYPE.
	 */
	private List<CarTypeData> carTypeDataList = new LinkedList<CarTypeData>();
	InputMethodManager manager;
	int height;
	int width;
	View view;
	private static SimpleDateFormat sdFo = new SimpleDateFormat("HH:mm");
	private static SimpleDateFormat sdfC = new SimpleDateFormat("ss");
	public String getCouponPrice() {
		return couponPrice;
	}

	/**
	 * The stored value is parsed as a double when message 1072 arrives; null hides the coupon row.
	 */
	public void setCouponPrice(String couponPrice) {
		this.couponPrice = couponPrice;
	}
	public void setCountPrice(String countPrice) {
		this.countPrice = countPrice;
	}

	/**
	 * Messages posted to this handler run handleMessage, which closes the progress dialog first.
	 */
	public Handler getHandler() {
		return handler;
	}

	/**
	 * The order matters here. The handler and the route search listener must exist before
	 * findViews, because findViews already calls searchDistance, and the route listener updates
	 * the views.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.order_comfirm);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);

        // 地图初始化
        mMapView = (MapView) findViewById(R.id.bmapsView);
        mBaiduMap = mMapView.getMap();
        // 初始化搜索模块，注册事件监听
        mRoutePlanSearch = RoutePlanSearch.newInstance();
        mRoutePlanSearch.setOnGetRoutePlanResultListener(routePlanResultlistener);

		this.findViews();
		this.setListeners();
		// 获取车辆类型
		new GetCarTypeTask().execute();

		manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		
		// Going through the message queue delays the map animation until the activity has finished
		// creating.
		handler.sendEmptyMessage(WHAT_NEW_LOCATION);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			if(getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		
		return super.onTouchEvent(event);
	}

    /**
     * Holds the most recent bond, price or new-order worker. Each starter interrupts a live
     * previous one before replacing it, so only one of these workers is meant to run at a time.
     */
    Thread thread;

	private void findViews() {
		this.tvTitle = (TextView) this.findViewById(R.id.title);
		this.backLayout = (LinearLayout) this.findViewById(R.id.backLayout);
		this.reserveEndPlaceLayout = (LinearLayout) this
				.findViewById(R.id.reserveEndPlaceLayout);
		this.linelayout = (LinearLayout) this.findViewById(R.id.line_layout);
		this.lineid = (LinearLayout) this.findViewById(R.id.line_id);
		this.reserveTimeLayout = (LinearLayout) this
				.findViewById(R.id.reserveTimeLayout);
		this.textviewbtn = (TextView) this.findViewById(R.id.text_view_btn);
		this.reserveTimeText = (TextView) this
				.findViewById(R.id.reserveTimeText);
		reserveTimeText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		this.reserveStartPlaceLayout = (LinearLayout) this
				.findViewById(R.id.reserveStartPlaceLayout);
		this.reserveSubmitLayout = (LinearLayout) this
				.findViewById(R.id.reserveSubmitLayout);
		this.carIncome = (TextView) this
				.findViewById(R.id.car_income);
		this.carHight = (TextView) this
				.findViewById(R.id.car_hight);
		this.jingjiLv = (LinearLayout) this
				.findViewById(R.id.jingjiLv);
		this.gaoduanLayout = (LinearLayout) this
				.findViewById(R.id.gaoduanLayout);
		this.jingjiSelect = (ImageView) this
				.findViewById(R.id.jingjiSelect);
		this.gaoduanSelect = (ImageView) this
				.findViewById(R.id.gaoduanSelect);

		this.reserveStartText = (TextView) this
				.findViewById(R.id.reserveStartText);
		reserveStartText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		this.reserveEndText = (TextView) this.findViewById(R.id.reserveEndText);
		reserveEndText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		this.people1Btn = (Button) this.findViewById(R.id.people1Btn);
		this.people2Btn = (Button) this.findViewById(R.id.people2Btn);
		this.people3Btn = (Button) this.findViewById(R.id.people3Btn);
		this.price0Btn = (Button) this.findViewById(R.id.price0Btn);
		this.price5Btn = (Button) this.findViewById(R.id.price5Btn);
		this.price10Btn = (Button) this.findViewById(R.id.price10Btn);
		this.priceEdit = (ClearEditText) this.findViewById(R.id.priceEdit);
		this.priceTxt = (TextView) this.findViewById(R.id.priceTxt);
		this.couponPriceTxt = (TextView) this.findViewById(R.id.couponPriceTxt);
		this.distanceTv = (TextView) this.findViewById(R.id.distanceTv);
		this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
		this.bondLayout = (LinearLayout) this.findViewById(R.id.bondLayout);
		this.bondText = (TextView) this.findViewById(R.id.bondText);
		this.couponLayout = (LinearLayout) this
				.findViewById(R.id.couponLayout);

		// The current location's address becomes the order's start name and coordinates, as
		// strings taken from AddressInfo.
		AddressInfo curAddressInfo = myApp.getCurAddressInfo();
		TaxiOrder order = myApp.getCurTaxiOrder();
		if (curAddressInfo != null) {
			reserveStartText.setText(curAddressInfo.getName());
			order.setStartAddr(curAddressInfo.getName());
			order.setStartLat(curAddressInfo.getLati());
			order.setStartLng(curAddressInfo.getLongi());
		}

		// A preset end address is shown only in "taxi" mode, but searchDistance below still uses
		// any end coordinates already on the order.
		if (!CommMethod.isEmpty(order.getEndAddr())
				&& parameter.equals("taxi")) {
			reserveEndText.setText(order.getEndAddr());
		}

		// Starts a route search only when both the start and end latitudes are known; otherwise
		// the distance label keeps its layout text.
		searchDistance();

		Log.e("parameter", "parameter ==" + parameter);
		// Only "favourable" mode keeps the time row; every other mode hides the time row and its
		// two divider layouts.
		if (parameter.equals("favourable")) {
			tvTitle.setText("预约打车");
			textviewbtn.setText("预约打车");
		} else {
			tvTitle.setText("信息确认");
			reserveTimeLayout.setVisibility(View.GONE);
			linelayout.setVisibility(View.GONE);
			lineid.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the progress dialog and starts GetBondTask on the shared thread slot. Message 1074
	 * stores the returned bondId and marks the bond as paid.
	 */
	private void getBond() {
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
		} else {
            showProgressDialog();
            if(thread != null && thread.isAlive()) {
                thread.interrupt();
            }
            thread = new Thread(new GetBondTask(this));
            thread.start();
		}
	}

	public void setListView(List<SuggestionResult.SuggestionInfo> SuggestionInfoList) {
	}

	/**
	 * Wires every control. The car type rows and the bond row start background work; the place and
	 * time rows open child screens whose results arrive in onActivityResult.
	 */
	private void setListeners() {
		this.reserveSubmitLayout
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!myApp.isNetworkAvailable()) {
							myApp.displayToast(getResources().getString(
									R.string.no_network));
						} else {
							String taxitime = reserveTimeText.getText()
									.toString();

							// Reservation mode is detected from the button text set in findViews,
							// so the time is required only in "favourable" mode.
							if (TextUtils.isEmpty(reserveTimeText.getText())
									&& textviewbtn.getText().toString()
											.equals("预约打车")) {

								myApp.displayToast("请您选择预约打车日期！");
								myApp.displayToast("请选择出发时间");
								return;
							}

							String start = reserveStartText.getText()
									.toString();
							if (TextUtils.isEmpty(reserveStartText.getText())) {
								myApp.displayToast("请输入出发地");
								return;
							}
							String end = reserveEndText.getText().toString();
							if (TextUtils.isEmpty(reserveEndText.getText()) ) {
								myApp.displayToast("请输入目的地");
								return;
							}

							double countPriceDouble = 0;
							// priceTxt is filled only by message 1072, so empty text means the
							// price reply has not arrived yet.
							if (TextUtils.isEmpty(priceTxt.getText().toString())) {
								myApp.displayToast("正在计算费用，请稍后");
								return;								
							} else {
								String price = priceTxt.getText().toString();
								if (!CommMethod.isMoney(price)) {
									myApp.displayToast("金额输入有误");
									return;
								}
								double intputPriceDouble = Double.parseDouble(price);								
								// A chosen reservation time sends the reserved path, which also
								// sets the use time on the order. Both paths store people count,
								// tip and the displayed price; the immediate one a count price of 0.
								if (!CommMethod.isEmpty(reserveTimeStr)
										&& !CommMethod.isEmpty(start)
										&& !CommMethod.isEmpty(end)) {
									TaxiOrder taxiOrder = myApp
											.getCurTaxiOrder();
									taxiOrder.setUseTime(reserveTimeStr);
									taxiOrder.setPeopleCount(peopleCount);
									taxiOrder.setTip(tip);
									taxiOrder.setPrice(intputPriceDouble);
									submitOrder(taxiOrder);
								} else {										
									if (!CommMethod.isEmpty(start)
											&& !CommMethod.isEmpty(end)) {
										TaxiOrder order = myApp
												.getCurTaxiOrder();
										order.setPeopleCount(peopleCount);
										order.setTip(tip);
										order.setPrice(intputPriceDouble);
										order.setCountPrice(countPriceDouble);
										submitOrderData(order);
									}
								}
							}
						}
					}
				});

		// Switching the car type recomputes the price for the new type from the stored route
		// distance; before a route is found, only the order and the icons change.
		this.jingjiLv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				carType = 1;
				TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
				taxiOrder.setCarTypeId(String.valueOf(carType));

				countPriceFromUrl(distance + "");
				jingjiSelect.setBackgroundResource(R.drawable.icon_option_selected);
				gaoduanSelect.setBackgroundResource(R.drawable.icon_option);
			}
		});

		this.gaoduanLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				carType = 2;
				TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
				taxiOrder.setCarTypeId(String.valueOf(carType));

				countPriceFromUrl(distance + "");
				jingjiSelect.setBackgroundResource(R.drawable.icon_option);
				gaoduanSelect.setBackgroundResource(R.drawable.icon_option_selected);
			}
		});

		// Request code 905 is read in onActivityResult to fill reserveTimeStr and the time text.
		this.reserveTimeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(OrderComfirmActivity.this,
						SelectTimeDialogActivity.class);
				startActivityForResult(i, 905);
			}
		});

		this.reserveEndPlaceLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(OrderComfirmActivity.this,
								EndPlaceActivity.class);
						startActivityForResult(i, 907);
					}
				});

		// The same place picker is used for the start, told by both a static flag and an extra;
		// code 906 copies the new start address back.
		this.reserveStartPlaceLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(OrderComfirmActivity.this,
								EndPlaceActivity.class);
						EndPlaceActivity.isPickingStart = true;
						i.putExtra("isStart", true);
						startActivityForResult(i, 906);
					}
				});

		this.backLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						OrderComfirmActivity.this.finish();
					}
				});

		// The three people buttons share one pattern: each stores its count and gives only itself
		// the chosen background and text colour.
		this.people1Btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						peopleCount = "1";

						people1Btn
								.setBackgroundResource(R.drawable.green_cricle_choose);
						people1Btn.setTextColor(getResources().getColor(
								R.color.normal));

						people2Btn.setBackgroundResource(R.drawable.green_circle);
						people2Btn.setTextColor(getResources().getColor(
								R.color.blue_color));

						people3Btn.setBackgroundResource(R.drawable.green_circle);
						people3Btn.setTextColor(getResources().getColor(
								R.color.blue_color));
					}
				});

		this.people2Btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						peopleCount = "2";

						people1Btn.setBackgroundResource(R.drawable.green_circle);
						people1Btn.setTextColor(getResources().getColor(
								R.color.blue_color));

						people2Btn
								.setBackgroundResource(R.drawable.green_cricle_choose);
						people2Btn.setTextColor(getResources().getColor(
								R.color.normal));

						people3Btn.setBackgroundResource(R.drawable.green_circle);
						people3Btn.setTextColor(getResources().getColor(
								R.color.blue_color));
					}
				});

		this.people3Btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						peopleCount = "3";

						people1Btn.setBackgroundResource(R.drawable.green_circle);
						people1Btn.setTextColor(getResources().getColor(
								R.color.blue_color));

						people2Btn.setBackgroundResource(R.drawable.green_circle);
						people2Btn.setTextColor(getResources().getColor(
								R.color.blue_color));

						people3Btn
								.setBackgroundResource(R.drawable.green_cricle_choose);
						people3Btn.setTextColor(getResources().getColor(
								R.color.normal));
					}
				});

		// The tip buttons follow the same pattern as the people buttons, storing "0", "5" or "10"
		// as the tip text.
		this.price0Btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						tip = "0";

						price0Btn
								.setBackgroundResource(R.drawable.green_cricle_choose);
						price0Btn.setTextColor(getResources().getColor(
								R.color.normal));

						price5Btn.setBackgroundResource(R.drawable.green_circle);
						price5Btn.setTextColor(getResources().getColor(
								R.color.blue_color));

						price10Btn.setBackgroundResource(R.drawable.green_circle);
						price10Btn.setTextColor(getResources().getColor(
								R.color.blue_color));
					}
				});

		this.price5Btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						tip = "5";

						price0Btn.setBackgroundResource(R.drawable.green_circle);
						price0Btn.setTextColor(getResources().getColor(
								R.color.blue_color));

						price5Btn
								.setBackgroundResource(R.drawable.green_cricle_choose);
						price5Btn.setTextColor(getResources().getColor(
								R.color.normal));

						price10Btn
								.setBackgroundResource(R.drawable.green_circle);
						price10Btn.setTextColor(getResources().getColor(
								R.color.blue_color));
					}
				});

		this.price10Btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						tip = "10";

						price0Btn.setBackgroundResource(R.drawable.green_circle);
						price0Btn.setTextColor(getResources().getColor(
								R.color.blue_color));

						price5Btn.setBackgroundResource(R.drawable.green_circle);
						price5Btn.setTextColor(getResources().getColor(
								R.color.blue_color));

						price10Btn
								.setBackgroundResource(R.drawable.green_cricle_choose);
						price10Btn.setTextColor(getResources().getColor(
								R.color.normal));
					}

				});

		// Opens the price rules screen without waiting for a result.
		this.findViewById(R.id.showCountPriceTv).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(OrderComfirmActivity.this,
								ShowCountPriceActivity.class);
						startActivity(i);
					}
				});
		this.bondLayout.setOnClickListener(v -> getBond());
	}

    ProgressDialog dialog = null;
    /**
     * Opens a cancelable "sending" dialog. A later reply message, or the timer below, closes it.
     */
    protected void showProgressDialog() {
        dialog = ProgressDialog.show(this, null, "正在发送，请稍后…");
        dialog.setCancelable(true);dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });

        // After 10 seconds this closes whatever dialog is current, whether or not a reply has
        // arrived.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                System.out.println("10秒没有回复，关闭loading");
                closeProgressDialog();
            }
        }, 10 * 1000);
    }
    protected void closeProgressDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

	/**
	 * Every message, including the location and car type messages, first closes the progress
	 * dialog. Returning false lets the Handler's own handleMessage run as well.
	 */
	@Override
	public boolean handleMessage(Message msg) {
        closeProgressDialog();
		switch (msg.what) {
		case WHAT_NEW_LOCATION:
			if (myApp.getCurLocation() != null) {
				mapAnimateTo(myApp.getCurLocation().getLatitude(), myApp
						.getCurLocation().getLongitude(),
						BAIDU_MAP_DEFAULT_ZOOM_LEVEL,
						MAP_ANIMATION_DEFAULT_DURATION);
			}
			break;
		// Shows the counted price formatted by CommMethod; this text is what the submit handler
		// later validates and sends as the price.
		case 1072:
			// 计算费用
			if (countPrice != null) {
				double tempPrice = Double.parseDouble(countPrice);
				priceTxt.setText(CommMethod
						.convertNumber2StringDecimal1(tempPrice));
			}
			// A coupon value shows the coupon row with the amount; with no coupon the row is
			// hidden and its text is reset to "0".
			if (couponPrice != null) {
				this.couponLayout.setVisibility(View.VISIBLE);
				double tempPrice = Double.parseDouble(couponPrice);
				this.couponPriceTxt.setText(CommMethod.convertMoneyString(
						tempPrice, null));
			} else {
				this.couponLayout.setVisibility(View.GONE);
				this.couponPriceTxt.setText("0");
			}
			break;
		// Success. The use time is set only on the reserved submit path, so an alert keyed by the
		// numeric order id is set only for reservations. Then this screen closes and the waiting
		// screen opens with the car type.
		case 4001:
			TaxiOrder placed = myApp.getCurTaxiOrder();
			if (placed.getUseTime() != null) // a reservation: remind the passenger at its time
				myApp.setAlert(Integer.parseInt(placed.getOrderId()), placed.getUseTime(), placed.getUseTime() + " " + placed.getEndAddr());
			finish();
			Intent i = new Intent(OrderComfirmActivity.this, OrderWaitingActivity.class);
			i.putExtra("carTypeId", String.valueOf(carType));
			startActivity(i);
			break;
		// The bond reply carries bondId as text, which is parsed as an int onto the order before
		// the paid mark is shown.
		case 1074:
			Bundle bundle = msg.getData();
			if (bundle != null) {
				String bondId = bundle
						.getString("bondId");
				TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
				taxiOrder.setBondId(Integer.parseInt(bondId));
			}

			findViewById(R.id.hadPayImage).setVisibility(View.VISIBLE);
			bondText.setText("已缴保证金");
			break;

		// Failure replies re-enable the submit row that both submit methods disable before
		// starting NewOrderTask.
		case 4003:
			reserveSubmitLayout.setClickable(true);
			myApp.displayToast("请求失败。");
			break;

		case 20010:
			reserveSubmitLayout.setClickable(true);
			myApp.displayToast("登录失败。");
			break;

		// The server reported an unfinished order; continueOrder lets the passenger jump to it.
		case 4009:

			continueOrder();

			break;

		// Only ids "1" and "2" label the two car type rows; any other id in the list is ignored.
		case WHAT_CAR_TYPE:
			Log.e("", "车辆类型  ----carTypeDataList.size" + carTypeDataList.size());
			for (CarTypeData carTypeData : carTypeDataList) {
				if (carTypeData.getId().equals("1")) {
					carIncome.setText(carTypeData.getName());
				}
				if (carTypeData.getId().equals("2")) {
					carHight.setText(carTypeData.getName());
				}
			}
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Forwards destruction to the MapView and releases the route search, which were both created
	 * in onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
        // 地图销毁
        mMapView.onDestroy();
        // 搜索销毁
        mRoutePlanSearch.destroy();
	}

	/**
	 * The pickers write to MyApp's current order, so the start and end results only copy the
	 * address text from there and rerun the distance search.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("TAXI_PASSENGER", "onActivityResult");
		if (requestCode == 906) {
			if (resultCode == RESULT_OK) {
				reserveStartText.setText(myApp.getCurTaxiOrder().getStartAddr());
				searchDistance();
			}
		} else if (requestCode == 907) {
			if (resultCode == RESULT_OK) {
				reserveEndText.setText(myApp.getCurTaxiOrder().getEndAddr());
				searchDistance();
			}
		} else if (requestCode == 1073) {
			if (resultCode == RESULT_OK) {
				// Request code 1073 marks the bond as paid like message 1074, but stores no bond
				// id.
				findViewById(R.id.hadPayImage).setVisibility(View.VISIBLE);
				bondText.setText("已缴保证金");
			}
		} else if (requestCode == 905) {
			if (resultCode == RESULT_OK) {
				// The picked time is parsed and reformatted with the same pattern, so
				// reserveTimeStr always holds "yyyy-MM-dd HH:mm". The label shows
				// CommMethod.getDateStr of that date.
				String reservetime = data.getStringExtra("reservetime");
				if (!CommMethod.isEmpty(reservetime)) {
					Date reserveDate = CommMethod.convertStrToDate(reservetime,
							"yyyy-MM-dd HH:mm");
					reservetime = CommMethod.formatDate(reserveDate,
							"yyyy-MM-dd HH:mm");
					reserveTimeStr = reservetime;
					String dateStr = CommMethod.getDateStr(reserveDate);
					reserveTimeText.setText(dateStr);
				}
			}
		}
	}

	/**
	 * The submit row turns to the active blue style once both addresses show text; the MapView and
	 * location layer follow the activity lifecycle.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Log.d("TAXI_PASSENGER", "onResume");
		if (!TextUtils.isEmpty(reserveStartText.getText())
				&& !TextUtils.isEmpty(reserveEndText.getText())) {
			reserveSubmitLayout.setBackgroundResource(R.drawable.rect_blue_selector);
		}
        mMapView.onResume();
		mBaiduMap.setMyLocationEnabled(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
        mMapView.onPause();
		mBaiduMap.setMyLocationEnabled(false);
	}

	/**
	 * Asynchronous task that loads the car type list from the server.
	 */
	private class GetCarTypeTask extends
			AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {

		/**
		 * Downloads the car type list. "forbidden" and "error" map to 4003, "login_error" to
		 * 20010, and anything else is parsed as a JSON array. The finally block always posts the
		 * message, and after an exception its what stays 0, which handleMessage ignores apart from
		 * closing the dialog.
		 */
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(
				Void... params) {
			HttpClient httpclient = new DefaultHttpClient();
			String url = getResources().getString(R.string.api_http_url);
			url += "/taxi_passenger/getCarTypeList.faces";
			Log.e("url", "url ==" + url);
			HttpGet request = new HttpGet(url);
			String response;
			Message msg = new Message();
			try {

				response = httpclient.execute(request,
						new BasicResponseHandler());
				Log.e("response", "response text------------:" + response);
				response = response.trim();
				if (response.equals("forbidden")) {
					msg.what = 4003;
				} else if (response.equals("login_error")) { // 未登录
					msg.what = 20010;
				} else if (response.equals("error")) {
					msg.what = 4003;
				} else {
					JSONArray array = new JSONArray(response);
					// A bad entry stops the parsing loop, yet WHAT_CAR_TYPE is still sent,
					// carrying the entries added before it.
					try {
						if (array != null && array.length() > 0) {
							for (int i = 0; array != null && array.length() > 0
									&& i < array.length(); i++) {
								JSONObject josn = (JSONObject) array.opt(i);
								Log.e("josn ", "josn ********" + josn);
								carTypeDataList.add(new CarTypeData(josn));
							}
						}
					} catch (Exception e2) {
						e2.printStackTrace();
					}

					msg.what = WHAT_CAR_TYPE;
				}
			} catch (ClientProtocolException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			} finally {
				handler.sendMessage(msg);
			}
			return null;
		}
	}

	/**
	 * Starts CountPriceTask with the route distance in meters, the car type and the whole minutes,
	 * after interrupting any live worker in the shared slot.
	 */
	private void countPriceFromUrl(String distance) {
        if(thread != null && thread.isAlive()) {
            thread.interrupt();
        }
		if (!TextUtils.isEmpty(distance_meter)) {
			thread = new Thread(new CountPriceTask(this, distance_meter, carType, useMinute));
            thread.start();
		}
	}

	/**
	 * The immediate-order path. It needs a start address and a nonzero price, disables the submit
	 * row, and starts NewOrderTask without a time. Then it hands a complete end address to
	 * MyApp.compareLocalAddressForName.
	 */
	public void submitOrderData(TaxiOrder taxiOrder) {
		System.out.println("------submitOrder-----");
		if (CommMethod.isEmpty(taxiOrder.getStartAddr())) {
			myApp.displayToast("当前无位置信息，请先定位。");
			return;
		}
		

		Log.e("3333", "priceTxt.getText()  ===" + priceTxt.getText());
		// The click handler has already checked this text with isMoney. A zero price is treated as
		// still being calculated.
		if (TextUtils.isEmpty(priceTxt.getText().toString()) || Double.valueOf(priceTxt.getText().toString()) == 0) {
			myApp.displayToast("正在计算价格，请稍后 ...");
			return;
		}
        showProgressDialog();

		reserveSubmitLayout.setClickable(false);

        if(thread != null && thread.isAlive()) {
            thread.interrupt();
        }
        thread = new Thread(new NewOrderTask(OrderComfirmActivity.this, carType));
		thread.start();

		String endAddr = taxiOrder.getEndAddr();
		String endlatiStr = taxiOrder.getEndLat();
		String endlongtiStr = taxiOrder.getEndLng();
		if (!CommMethod.isEmpty(endAddr) && !CommMethod.isEmpty(endlatiStr)
				&& !CommMethod.isEmpty(endlongtiStr)) {
			AddressInfo addressInfo = new AddressInfo();
			addressInfo.setLati(endlatiStr);
			addressInfo.setLongi(endlongtiStr);
			addressInfo.setName(endAddr);
			addressInfo.setType("endAddr");
			myApp.compareLocalAddressForName(addressInfo);
		}
	}

	/**
	 * The reservation path works like submitOrderData, but it rejects a price above 1000 and
	 * passes reserveTimeStr to NewOrderTask.
	 */
	public void submitOrder(TaxiOrder taxiOrder) {
		System.out.println("------submitOrder-----");
		if (CommMethod.isEmpty(taxiOrder.getStartAddr())) {
			myApp.displayToast("当前无位置信息，请先定位。");
			return;
		}
		
		Log.e("3336666666663", "priceTxt.getText()  ===" + priceTxt.getText());
		if (TextUtils.isEmpty(priceTxt.getText().toString()) || Double.valueOf(priceTxt.getText().toString()) == 0) {
			myApp.displayToast("正在计算价格，请稍后 ...");
			return;
		} else {
			if (Double.valueOf(priceTxt.getText().toString()) > 1000) {
				myApp.displayToast("距离太远，请您从新选择！");
				return ;
			}
		}

		reserveSubmitLayout.setClickable(false);
		showProgressDialog();
        if(thread != null && thread.isAlive()) {
            thread.interrupt();
        }
        thread = new Thread(new NewOrderTask(OrderComfirmActivity.this, reserveTimeStr, carType));
        thread.start();
		String endAddr = taxiOrder.getEndAddr();
		String endlatiStr = taxiOrder.getEndLat();
		String endlongtiStr = taxiOrder.getEndLng();
		if (!CommMethod.isEmpty(endAddr) && !CommMethod.isEmpty(endlatiStr)
				&& !CommMethod.isEmpty(endlongtiStr)) {
			AddressInfo addressInfo = new AddressInfo();
			addressInfo.setLati(endlatiStr);
			addressInfo.setLongi(endlongtiStr);
			addressInfo.setName(endAddr);
			addressInfo.setType("endAddr");
			myApp.compareLocalAddressForName(addressInfo);
		}
	}

	/**
	 * The search runs asynchronously, and its answer arrives in routePlanResultlistener. Both
	 * coordinates of each end must parse as doubles, because only the latitudes are checked for
	 * null.
	 */
	private void searchDistance() {
        Log.e(getClass().toString(), "searchDistance");
        TaxiOrder order = myApp.getCurTaxiOrder();
		if (order.getStartLat() != null && order.getEndLat() != null) {
			
			double startLati = Double.parseDouble(order.getStartLat());
			double startLongti = Double.parseDouble(order.getStartLng());
            PlanNode stNode = PlanNode.withLocation(new LatLng(startLati, startLongti));

			double endLati = Double.parseDouble(order.getEndLat());
			double endLongti = Double.parseDouble(order.getEndLng());
            LatLng endLocation = new LatLng(endLati, endLongti);
            PlanNode enNode = PlanNode.withLocation(endLocation);

			if (mRoutePlanSearch == null) {
            } else {
				try {
					progressBar.setVisibility(View.VISIBLE);
					distanceTv.setText("查询线路...");
                    // The ECAR_DIS_FIRST policy asks for the shortest-distance driving route; the
                    // progress bar and "查询线路" show until the result arrives.
                    mRoutePlanSearch.drivingSearch((new DrivingRoutePlanOption())
                            .from(stNode).to(enNode).policy(DrivingRoutePlanOption.DrivingPolicy.ECAR_DIS_FIRST));
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
	}

    /**
     * Only the driving callback is used; the walking, transit and biking callbacks are empty
     * because only driving searches are started.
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

            // The progress bar is hidden on every result. A null result or an error code leaves
            // "未找到合适线路" and no price request.
            progressBar.setVisibility(View.GONE);
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                distanceTv.setText("未找到合适线路");
                return;
            }
            if (mBaiduMap == null) {
            } else {
                List<DrivingRouteLine> routeLineList = result.getRouteLines();
                int i = 1;
                for (DrivingRouteLine line : routeLineList) {
                    System.out.println("====" + i++ + " title :" + line.getTitle()
                            + " distance:" + line.getDistance() + "time : " + line.getDuration());
                }
                // Only the first route line is priced. For example, 8500 m gives distance_meter
                // "8500" and distance 8.5 km for the label.
                DrivingRouteLine route = result.getRouteLines().get(0);
                distance_meter = String.valueOf(route.getDistance());
                useMinute = String.valueOf(route.getDuration());
                // Duration is taken as seconds. For example, 754 s becomes 754000 ms, so useMinute
                // becomes "12".
                long timeContinue = (long) (Double.valueOf(useMinute) * 1000);
                double fenContinue = timeContinue / (1000 * 60.0);

                useMinute = getTimeFormatCn(timeContinue, fenContinue);
                distance = route.getDistance() / 1000.0;
                // Recomputing the price here means each new start or end automatically gets a new
                // price.
                countPriceFromUrl(distance+"");

                String distanceStr = CommMethod.convertMoneyString(distance, null);
                distanceTv.setText("大约" + distanceStr + "公里");
            }
        }

        @Override
        public void onGetBikingRouteResult(BikingRouteResult result) {

        }
    };

    /**
     * The whole minutes in the milliseconds. fenContinue is not used.
     */
    public static String getTimeFormatCn(long timeContinue, double fenContinue) {
        // Integer division truncates, so 119999 ms gives "1" and anything under 60000 ms gives
        // "0".
        return timeContinue / 60000 + "";
    }

    /**
     * If zoomLevel is positive, the map first zooms. It then animates to the target with that zoom
     * over durationMs. Any exception is only printed, so a failed animation leaves the map as it
     * was.
     */
    public void mapAnimateTo(double latitude, double longitude, int zoomLevel,
                             int durationMs) {
        try {
            if (zoomLevel > 0) {
                MapStatusUpdate status = MapStatusUpdateFactory.zoomTo(zoomLevel);
                if (status != null && mBaiduMap != null)
                    mBaiduMap.animateMapStatus(status);
            }

            LatLng ll = new LatLng(latitude, longitude);
            MapStatus.Builder build = new MapStatus.Builder();
            build.zoom(zoomLevel).target(ll);
            MapStatus ms = build.build();
            MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(ms);
            if (u != null && mBaiduMap != null)
                mBaiduMap.animateMapStatus(u, durationMs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The custom dialog must be shown before its window content is set. Cancelling it re-enables
     * the submit row.
     */
    public void continueOrder() {
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        Window window = dlg.getWindow();
        // 设置窗口里的内容
        window.setContentView(R.layout.dialog_comfirm_msg);
        TextView messageTv = (TextView) window
                .findViewById(R.id.messageTv);
        messageTv.setText("您有未完成订单，请先完成该订单。");
        dlg.setOnCancelListener(d -> reserveSubmitLayout.setClickable(true));

        LinearLayout cancelLayout = (LinearLayout) window
                .findViewById(R.id.cancelLayout);
        LinearLayout submitLayout = (LinearLayout) window
                .findViewById(R.id.submitLayout);

        cancelLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel fires the cancel listener and re-enables submit; dismiss alone, as used
                // by the other button, would not fire it.
                dlg.cancel();
                dlg.dismiss();
            }
        });
        submitLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
                TaxiOrder order = myApp.getCurTaxiOrder();
                Log.e("    ------------  ", " -------  "+order.getOrderId());
                Log.e("    ------------  ", " -------  "+order.getState());
                // The order state picks the next screen: GET_ON opens the in-progress screen by
                // order id, FINISHED opens the fee screen with the order, and any other state
                // opens the get-on screen.
                if (order.getState().equals("" + CommEnum.OrderStatus.GET_ON.getVauleInt())) {
                    Intent intent = new Intent(OrderComfirmActivity.this, OrderOnHandlerActivity.class);
                    finish();
                    intent.putExtra("orderId", order.getOrderId());
                    startActivity(intent);
                } else {
                    if (order.getState().equals("" + CommEnum.OrderStatus.FINISHED.getVauleInt())) {
                        Intent intent = new Intent(OrderComfirmActivity.this, OrderFee.class);
                        finish();
                        intent.putExtra("taxiOrder", order);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(OrderComfirmActivity.this, OrderGetOnActivity.class);
                        finish();
                        intent.putExtra("taxiOrder", order);
                        startActivity(intent);
                    }
                }
            }
        });

    }
}
