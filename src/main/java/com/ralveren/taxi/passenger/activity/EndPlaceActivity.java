/*
 * Lets the passenger choose a trip's start or destination from four sources: saved home, company
 * and other addresses; a history of past destinations; Baidu keyword suggestions; and nearby
 * places found by reverse geocoding. Each choice writes an address and string coordinates into the
 * shared TaxiOrder held by MyApp, then calls submitOrder. submitOrder either opens order
 * confirmation or returns RESULT_OK to the caller, which can read the order back from MyApp. The
 * static isPickingStart flag decides whether picks fill the start or end fields and is reset in
 * onDestroy. The isStart intent extra decides whether the list shows nearby places or destination
 * history.
 */
package com.ralveren.taxi.passenger.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionResult.SuggestionInfo;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.adapter.AdapterSuggestionAddress;
import com.ralveren.taxi.passenger.adapter.AdapterHistoryEndAddrss;
import com.ralveren.taxi.passenger.adapter.AdapterPoiInfoAddress;
import com.ralveren.taxi.passenger.custom_views.ClearEditText;
import com.ralveren.taxi.passenger.entity.AddressInfo;
import com.ralveren.taxi.passenger.entity.TaxiOrder;
import com.ralveren.taxi.passenger.util.CommMethod;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 目的地／起始地
 * @Class Name EndPlaceActivity
 */
public class EndPlaceActivity extends Activity implements Constant,
		Handler.Callback {
	/** 起始地 */
	private LinearLayout startlayout;
	/** 目的地 */
	private LinearLayout endlayout;
	/** 当前地点 */
	private LinearLayout currentAddressLinearLayout;
	/** 目的地／起始地切换标记 */
	public static boolean isPickingStart = false;
	// 列表适配器
	private AdapterSuggestionAddress adapterSuggestion;
	/**
	 * Holds the destination history adapter, rebuilt by setHistoryListView each time
	 * setAddressText reloads the stored addresses.
	 */
	private AdapterHistoryEndAddrss adapterHistory;
	private AdapterPoiInfoAddress adapterPoiInfo;
	// 显示下拉建议列表
	private ListView listView;
	// 显示历史记录列表
	private ListView historyAddrListView;
	// 返回
	private LinearLayout backLayout;
	// 家
	private LinearLayout homeLayout;
	private TextView homeText;
	// 公司
	private LinearLayout companyLayout;
	private TextView companyText;
	// 其它
	private LinearLayout otherLayout;
	private TextView otherText;
	// 搜索关键字输入框
	private ClearEditText keywordEdits;
	// 页面的图片
	private ImageView endimageview;
	// 地址类型
	private TextView addressTypeText;
	// 图片
	private ImageView addressTypeImage;
	// app类
	private MyApp myApp;
	// 地址信息类
	private AddressInfo addressInfo;
	// 家地址
	AddressInfo homeAddress;
	// 公司地址
	AddressInfo companyAddress;
	// 起始地信息
	AddressInfo currentAddress;
	// 其它地址
	AddressInfo otherAddress;
	// 搜索类
	GeoCoder mSearch;
	// 建议下拉搜索类
	SuggestionSearch mSuggestionSearch;
	/**
	 * Passed as the city filter on every suggestion request; onCreate fills it from the located
	 * city.
	 */
	String cityName = null; // 根据city编码来输入联想词
	// 文本控件
	private TextView tvTitle;
	// 控件
	InputMethodManager manager;
	private String carCode;
	/**
	 * When this intent extra is non-empty, a destination pick also overwrites the start with the
	 * current location and goes on to OrderComfirmActivity instead of returning to the caller.
	 */
	private String code;
	// 当前地点
	private TextView curentAddressTxt;
	// 我的地址
	private LinearLayout myAddressLayout;
	// 起始地
	private LinearLayout currentLinearLayoutLast;
	PopupWindow pop;
	Thread thread;
	View view;

	/**
	 * Built in onCreate with this activity as callback, so any message sent to it reaches
	 * handleMessage and closes the progress dialog.
	 */
	private Handler handler;
	public Handler getHandler() {
		return handler;
	}

	/**
	 * Comes from the "isStart" extra; true makes the list show places near the current location,
	 * false shows destination history.
	 */
	private boolean isStart = false;
	// 起始地标记

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.end_place);
		myApp = (MyApp) this.getApplication();
		handler = new Handler(this);
		Intent data = getIntent();
		if (data != null) {
			// isStart must be read before setAddressText runs, because setAddressText uses it to
			// decide whether to load the history list.
			isStart = data.getBooleanExtra("isStart", false);
		}

		// findViews must run first: setListeners and setAddressText touch the views it binds, and
		// it creates the search clients that later requests rely on.
		findViews();
		setListeners();
		setAddressText();

		// This snapshot is what the current-address row writes into the order when tapped; it
		// stays null if no location was known at creation.
		currentAddress = myApp.getCurAddressInfo();

		if (currentAddress != null) {
			curentAddressTxt.setText(currentAddress.getName());
			currentLinearLayoutLast.setVisibility(View.GONE);
		} else {
			currentLinearLayoutLast.setVisibility(View.GONE);
		}
		// onTouchEvent uses this manager, so it has to be set before the first touch arrives.
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		Intent intent = this.getIntent();
		if (intent != null) {
			carCode = intent.getStringExtra("carCode");
			code = intent.getStringExtra("code");
		}

		if (myApp.getCurLocation() != null)
			cityName = myApp.getCurLocation().getCity();
		// Example: with no location, or a city reported as the text "null", cityName becomes blank
		// rather than that literal word.
		if (cityName == null || cityName.equals("null"))
			cityName = "";
		Log.e("", "cityName:" + cityName);

		// Starts the asynchronous nearby-place lookup; its results arrive in
		// onGetReverseGeoCodeResult and fill the list.
		if (isStart) {
			initMyLoctionOptionPlaces();
		}

	}

	/**
	 * 点击任意地方隐藏键盘
	 * 
	 */
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent only receives touches that no child view handled, so the keyboard
		// hides when the passenger taps empty screen space.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				manager.hideSoftInputFromWindow(
						getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Rebinds the three shortcut rows. An unset slot opens EditAddressActivity with a new
	 * AddressInfo of the right type under request code 300; a set slot calls setListeners, which
	 * replaces these handlers with the full pick handlers.
	 */
	public void setData() {
		Log.e("homeAddress", "homeAddress ==" + homeAddress);
		homeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (homeAddress == null) {
					Intent i = new Intent(EndPlaceActivity.this,
							EditAddressActivity.class);
					if (homeAddress == null) {
						homeAddress = new AddressInfo();
						homeAddress.setType("home");
					}
					Bundle b = new Bundle();
					b.putSerializable("address", homeAddress);
					i.putExtras(b);

					startActivityForResult(i, 300);
				} else {
					setListeners();
				}

			}
		});

		Log.e("companyAddress", "companyAddress ==" + companyAddress);
		companyLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (companyAddress == null) {
					Intent i = new Intent(EndPlaceActivity.this,
							EditAddressActivity.class);
					if (companyAddress == null) {
						companyAddress = new AddressInfo();
						companyAddress.setType("company");
					}
					Bundle b = new Bundle();
					b.putSerializable("address", companyAddress);
					i.putExtras(b);

					startActivityForResult(i, 300);
				} else {
					setListeners();
				}
			}
		});

		Log.e("otherAddress", "otherAddress ==" + otherAddress);
		otherLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (otherAddress == null) {
					Intent i = new Intent(EndPlaceActivity.this,
							EditAddressActivity.class);
					if (otherAddress == null) {
						otherAddress = new AddressInfo();
						otherAddress.setType("other");
					}
					Bundle b = new Bundle();
					b.putSerializable("address", otherAddress);
					i.putExtras(b);

					startActivityForResult(i, 300);
				} else {
					setListeners();
				}
			}
		});
	}

	/**
	 * Binds the views, creates both Baidu search clients with their result listeners, and sets the
	 * title from isPickingStart as it stands when this runs.
	 */
	private void findViews() {
		// 当前地点文本框
		curentAddressTxt = (TextView) findViewById(R.id.curentAddressTxt);
		endimageview = (ImageView) findViewById(R.id.end_imageview);
		// 家
		homeText = (TextView) findViewById(R.id.homeText);
		// 其它
		otherText = (TextView) findViewById(R.id.otherText);
		// 公司
		companyText = (TextView) findViewById(R.id.companyText);
		// 栏目名称
		tvTitle = (TextView) findViewById(R.id.title);
		myAddressLayout = (LinearLayout) findViewById(R.id.myAddressLayout);
		// 起始地
		currentLinearLayoutLast = (LinearLayout) findViewById(R.id.currentLinearLayoutLast);
		currentAddressLinearLayout = (LinearLayout) this
				.findViewById(R.id.currentAddressLinearLayout);
		endlayout = (LinearLayout) findViewById(R.id.end_layout);
		startlayout = (LinearLayout) findViewById(R.id.start_layout);
		homeLayout = (LinearLayout) findViewById(R.id.homeLayout);
		companyLayout = (LinearLayout) findViewById(R.id.companyLayout);
		otherLayout = (LinearLayout) findViewById(R.id.other33Layout);
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		keywordEdits = (ClearEditText) findViewById(R.id.keyword_Edit);
		addressTypeText = (TextView) findViewById(R.id.addressTypeText);
		listView = (ListView) findViewById(R.id.listView);
		historyAddrListView = (ListView) findViewById(R.id.historyAddrListView);
		// The "address" extra is read as an AddressInfo and is null when the caller didn't send
		// one.
		addressInfo = (AddressInfo) this.getIntent().getSerializableExtra(
				"address");
		addressTypeImage = (ImageView) findViewById(R.id.addressTypeImage);
		mSuggestionSearch = SuggestionSearch.newInstance();
		OnGetSuggestionResultListener listener = new OnGetSuggestionResultListener() {

			@Override
			public void onGetSuggestionResult(SuggestionResult res) {

				// A null response or a missing suggestion list leaves the currently shown list
				// untouched.
				if (res == null || res.getAllSuggestions() == null) {
					return;
				}
				List<SuggestionInfo> list = new ArrayList<SuggestionInfo>();
				for (SuggestionInfo info : res.getAllSuggestions()) {
					// Suggestions without a city, district or location point are dropped, so the
					// list holds only entries that have all three.
					if (info.city != null && info.district != null && info.pt != null) {
						list.add(info);
					}
				}
				// The filtered list may be empty, which shows an empty list; every row that does
				// appear has a non-null pt for the click handler to read.
				setListView(list);

			}
		};
		mSuggestionSearch.setOnGetSuggestionResultListener(listener);
		/**
		 * 搜索，获取经纬度
		 */
		mSearch = GeoCoder.newInstance();
		// Forward geocoding results are written into the order just like a tapped list item.
		// Reverse geocoding results fill the nearby-place list.
		OnGetGeoCoderResultListener getoCoderlistener = new OnGetGeoCoderResultListener() {
			public void onGetGeoCodeResult(GeoCodeResult result) {
				if (result == null
						|| result.error != SearchResult.ERRORNO.NO_ERROR) {
					myApp.displayToast("无法获取地址位置信息，请稍后再试");
					return;
				} else {
					// Without a current location, neither the start fields nor the
					// no-start-address check in submitOrder could be served, so the pick is
					// refused.
					if (myApp.getCurAddressInfo() == null) {
						myApp.displayToast("无当前位置，请先定位。");
						return;
					}
					System.out.println(result.getAddress());
					System.out.println("目的地：" + "latlng:"
							+ result.getLocation());
					TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
					// Three cases. A destination pick with code clears MyApp's order, fills the
					// start from the current location and the end from the result, then stores the
					// order again. A destination pick without code sets only the end. A start pick
					// sets only the start.
					if (!isPickingStart) {
						if (!TextUtils.isEmpty(code)) {
							// The local taxiOrder still refers to the same object, so clearing
							// MyApp's reference here and storing it again below leaves the edited
							// order in place.
							myApp.setCurTaxiOrder(null);
							taxiOrder.setStartAddr(myApp.getCurAddressInfo()
									.getName());
							taxiOrder.setStartLat(myApp.getCurAddressInfo()
									.getLati() + "");
							taxiOrder.setStartLng(myApp.getCurAddressInfo()
									.getLongi() + "");
							taxiOrder.setEndAddr(result.getAddress());
							// Coordinates are stored as text by concatenation; a latitude of
							// 39.915 is saved as "39.915".
							taxiOrder.setEndLat(result.getLocation().latitude
									+ "");
							taxiOrder.setEndLng(result.getLocation().longitude
									+ "");
							myApp.setCurTaxiOrder(taxiOrder);
						} else {
							taxiOrder.setEndAddr(result.getAddress());
							taxiOrder.setEndLat(result.getLocation().latitude
									+ "");
							taxiOrder.setEndLng(result.getLocation().longitude
									+ "");
							myApp.setCurTaxiOrder(taxiOrder);
						}
					} else {
						taxiOrder.setStartAddr(result.getAddress());
						taxiOrder.setStartLat(result.getLocation().latitude
								+ "");
						taxiOrder.setStartLng(result.getLocation().longitude
								+ "");
						myApp.setCurTaxiOrder(taxiOrder);
					}
					submitOrder(taxiOrder);
				}
			}

			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				Log.d("TAXI_PASSENGER", "onGetReverseGeoCodeResult");
				if (result == null
						|| result.error != SearchResult.ERRORNO.NO_ERROR) {
					Toast.makeText(EndPlaceActivity.this, "抱歉，未能找到结果",
							Toast.LENGTH_LONG).show();
					return;
				}
				// The nearby places replace whatever adapter the shared listView was showing.
				setPoiInfoListView(result.getPoiList());

			}

		};
		Log.e("isTaxi", "isTaxi ===" + isPickingStart);
		// The title and image are decided once here, so changes to isPickingStart after creation
		// don't update them.
		if (isPickingStart) {
			tvTitle.setText("选择起始地");
			endimageview.setImageResource(R.drawable.start_sign);
		} else {
			tvTitle.setText(this.getResources().getString(R.string.goal));
			currentLinearLayoutLast.setVisibility(View.GONE);
			startlayout.setVisibility(View.GONE);
		}
		// The listener is attached before onCreate can call initMyLoctionOptionPlaces, so the
		// first reverse-geocode answer is received.
		mSearch.setOnGetGeoCodeResultListener(getoCoderlistener);
	}

	/**
	 * 关键字列表
	 * 
	 * @param list
	 */
	public void setListView(final List<SuggestionInfo> list) {

		// A null list empties the view with a blank adapter; the earlier click listener stays
		// attached, but with no rows there is nothing to tap.
		if (list == null) {
			List<SuggestionInfo> lists = new ArrayList<SuggestionInfo>();
			adapterSuggestion = new AdapterSuggestionAddress(this, lists);
			listView.setAdapter(adapterSuggestion);
		} else {
			adapterSuggestion = new AdapterSuggestionAddress(this, list);

			listView.setAdapter(adapterSuggestion);
			// The listener captures this exact list, so a tap's position indexes the same entries
			// the adapter is showing.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (myApp.getCurAddressInfo() == null) {
						myApp.displayToast("无当前位置，请先定位。");
						return;
					}
					// The entry's key becomes the address text and its pt the coordinates; the
					// filter in findViews guarantees pt is present.
					SuggestionInfo info = list.get(position);

					System.out.println("关键字解析：" + info.key);
					TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
					if (!isPickingStart) {
						if (!TextUtils.isEmpty(code)) {
							myApp.setCurTaxiOrder(null);
							taxiOrder.setStartAddr(myApp.getCurAddressInfo()
									.getName());
							taxiOrder.setStartLat(myApp.getCurAddressInfo()
									.getLati() + "");
							taxiOrder.setStartLng(myApp.getCurAddressInfo()
									.getLongi() + "");
							taxiOrder.setEndAddr(info.key);
							taxiOrder.setEndLat(info.pt.latitude + "");
							taxiOrder.setEndLng(info.pt.longitude + "");
							myApp.setCurTaxiOrder(taxiOrder);
						} else {
							taxiOrder.setEndAddr(info.key);
							taxiOrder.setEndLat(info.pt.latitude + "");
							taxiOrder.setEndLng(info.pt.longitude + "");
							myApp.setCurTaxiOrder(taxiOrder);
						}
					} else {
						taxiOrder.setStartAddr(info.key);
						taxiOrder.setStartLat(info.pt.latitude + "");
						taxiOrder.setStartLng(info.pt.longitude + "");
						myApp.setCurTaxiOrder(taxiOrder);
					}
					submitOrder(taxiOrder);
				}
			});
		}
	}

	/**
	 * 历史地址列表
	 * 
	 * @param list
	 */
	public void setHistoryListView(final List<AddressInfo> list) {

		// History rows come from the locally stored "endAddr" addresses and fill the order the
		// same way as the other pick paths.
		adapterHistory = new AdapterHistoryEndAddrss(this, list);
		historyAddrListView.setAdapter(adapterHistory);
		historyAddrListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (myApp.getCurAddressInfo() == null) {
					myApp.displayToast("无当前位置，请先定位。");
					return;
				} else {
					AddressInfo addressInfo = list.get(position);
					// A null entry in the history list is ignored and the screen stays open.
					if (addressInfo != null) {
						TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
						if (!isPickingStart) {
							if (!TextUtils.isEmpty(code)) {
								myApp.setCurTaxiOrder(null);
								taxiOrder.setStartAddr(myApp.getCurAddressInfo()
										.getName());
								taxiOrder.setStartLat(myApp.getCurAddressInfo()
										.getLati() + "");
								taxiOrder.setStartLng(myApp.getCurAddressInfo()
										.getLongi() + "");
								taxiOrder.setEndAddr(addressInfo.getName());
								taxiOrder.setEndLat(addressInfo.getLati() + "");
								taxiOrder.setEndLng(addressInfo.getLongi() + "");
							} else {
								taxiOrder.setEndAddr(addressInfo.getName());
								taxiOrder.setEndLat(addressInfo.getLati() + "");
								taxiOrder.setEndLng(addressInfo.getLongi() + "");
							}

						} else {
							taxiOrder.setStartAddr(addressInfo.getName());
							taxiOrder.setStartLat(addressInfo.getLati() + "");
							taxiOrder.setStartLng(addressInfo.getLongi() + "");
						}
						// Stored once after the branches, unlike the other handlers that store
						// inside each branch.
						myApp.setCurTaxiOrder(taxiOrder);

						submitOrder(taxiOrder);
					}

				}

			}
		});
	}

	/**
	 * Installs the pick handlers. Each saved-address row first checks the network and the current
	 * location. It then submits the saved address, or, when that slot is empty, opens the editor
	 * under request code 300 so onActivityResult can reload the slots.
	 */
	private void setListeners() {

		homeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!myApp.isNetworkAvailable()) {
					myApp.displayToast(getResources().getString(
							R.string.no_network));
				} else {
					if (myApp.getCurAddressInfo() == null) {
						myApp.displayToast("无当前位置，请先定位。");
						return;
					}
					if (homeAddress != null) {
						TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
						if (!isPickingStart) {
							if (!TextUtils.isEmpty(code)) {
								myApp.setCurTaxiOrder(null);
								taxiOrder.setStartAddr(myApp.getCurAddressInfo()
										.getName());
								taxiOrder.setStartLat(myApp.getCurAddressInfo()
										.getLati() + "");
								Log.e("精度", "精度  ====="
										+ myApp.getCurAddressInfo().getLati());
								taxiOrder.setStartLng(myApp.getCurAddressInfo()
										.getLongi() + "");
								Log.e("纬度 ====",
										"纬度 ==="
												+ myApp.getCurAddressInfo()
														.getLongi());
								taxiOrder.setEndAddr(homeAddress.getName());
								taxiOrder.setEndLat(homeAddress.getLati() + "");
								taxiOrder.setEndLng(homeAddress.getLongi() + "");
								myApp.setCurTaxiOrder(taxiOrder);
							} else {
								taxiOrder.setEndAddr(homeAddress.getName());
								taxiOrder.setEndLat(homeAddress.getLati() + "");
								taxiOrder.setEndLng(homeAddress.getLongi() + "");
								Log.e("纬度 ====",
										"纬度 ==="
												+ myApp.getCurAddressInfo()
														.getLongi());
								Log.e("精度", "精度  ====="
										+ myApp.getCurAddressInfo().getLati());
								myApp.setCurTaxiOrder(taxiOrder);
							}
						} else {
							taxiOrder.setStartAddr(homeAddress.getName());
							taxiOrder.setStartLat(homeAddress.getLati() + "");
							taxiOrder.setStartLng(homeAddress.getLongi() + "");
							Log.e("纬度 ====", "纬度 ===" + homeAddress.getLongi());
							Log.e("精度", "精度  =====" + homeAddress.getLati());

							myApp.setCurTaxiOrder(taxiOrder);
						}
						submitOrder(taxiOrder);
					} else {
						Intent i = new Intent(EndPlaceActivity.this,
								EditAddressActivity.class);
						if (homeAddress == null) {
							homeAddress = new AddressInfo();
							homeAddress.setType("home");
						}
						Bundle b = new Bundle();
						b.putSerializable("address", homeAddress);
						i.putExtras(b);

						startActivityForResult(i, 300);
					}
				}
			}
		});
		// Sets only the start to the location captured in onCreate and returns RESULT_OK directly,
		// skipping submitOrder; without a captured location the tap does nothing.
		currentAddressLinearLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
				if (currentAddress != null) {
					taxiOrder.setStartAddr(currentAddress.getName());
					taxiOrder.setStartLat(currentAddress.getLati() + "");
					taxiOrder.setStartLng(currentAddress.getLongi() + "");
					myApp.setCurTaxiOrder(taxiOrder);
					Intent data = new Intent();
					setResult(RESULT_OK, data);
					finish();
				}

			}
		});
		// Works like the home row but uses companyAddress, and stores the order once after the
		// branches.
		companyLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!myApp.isNetworkAvailable()) {
					myApp.displayToast(getResources().getString(
							R.string.no_network));
				} else {
					if (myApp.getCurAddressInfo() == null) {
						myApp.displayToast("无当前位置，请先定位。");
						return;
					}
					if (companyAddress != null) {
						TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
						if (!isPickingStart) {
							if (!TextUtils.isEmpty(code)) {
								myApp.setCurTaxiOrder(null);
								taxiOrder.setStartAddr(myApp.getCurAddressInfo()
										.getName());
								taxiOrder.setStartLat(myApp.getCurAddressInfo()
										.getLati() + "");
								taxiOrder.setStartLng(myApp.getCurAddressInfo()
										.getLongi() + "");
								taxiOrder.setEndAddr(companyAddress.getName());
								taxiOrder.setEndLat(companyAddress.getLati() + "");
								taxiOrder.setEndLng(companyAddress.getLongi() + "");
							} else {
								taxiOrder.setEndAddr(companyAddress.getName());
								taxiOrder.setEndLat(companyAddress.getLati() + "");
								taxiOrder.setEndLng(companyAddress.getLongi() + "");
							}
						} else {
							taxiOrder
									.setStartAddr(companyAddress.getName());
							taxiOrder.setStartLat(companyAddress.getLati() + "");
							taxiOrder.setStartLng(companyAddress.getLongi() + "");
						}
						myApp.setCurTaxiOrder(taxiOrder);
						submitOrder(taxiOrder);
					} else {
						Intent i = new Intent(EndPlaceActivity.this,
								EditAddressActivity.class);
						if (companyAddress == null) {
							companyAddress = new AddressInfo();
							companyAddress.setType("company");
						}
						Bundle b = new Bundle();
						b.putSerializable("address", companyAddress);
						i.putExtras(b);
						startActivityForResult(i, 300);
					}

				}
			}
		});
		// Works like the home row but uses the "other" slot.
		otherLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e("执行====", "执行===");
				if (!myApp.isNetworkAvailable()) {
					myApp.displayToast(getResources().getString(
							R.string.no_network));
				} else {
					if (myApp.getCurAddressInfo() == null) {
						myApp.displayToast("无当前位置，请先定位。");
						return;
					} else {
						Log.e("TAG", "otherAddress==" + otherAddress);
						if (otherAddress != null) {
							TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
							if (!isPickingStart) {
								Log.e("执行", "执行");
								if (!TextUtils.isEmpty(code)) {
									myApp.setCurTaxiOrder(null);
									Log.e("执行1", "执行1");
									taxiOrder.setStartAddr(myApp.getCurAddressInfo()
											.getName());
									taxiOrder.setStartLat(myApp.getCurAddressInfo()
											.getLati() + "");
									taxiOrder.setStartLng(myApp.getCurAddressInfo()
											.getLongi() + "");
									taxiOrder.setEndAddr(otherAddress.getName());
									taxiOrder.setEndLat(otherAddress.getLati() + "");
									taxiOrder.setEndLng(otherAddress.getLongi() + "");
									myApp.setCurTaxiOrder(taxiOrder);
								} else {
									taxiOrder.setEndAddr(otherAddress.getName());
									taxiOrder.setEndLat(otherAddress.getLati() + "");
									taxiOrder.setEndLng(otherAddress.getLongi() + "");
									myApp.setCurTaxiOrder(taxiOrder);
								}
							} else {
								Log.e("执行2", "执行2");
								taxiOrder.setStartAddr(otherAddress.getName());
								taxiOrder.setStartLat(otherAddress.getLati() + "");
								taxiOrder.setStartLng(otherAddress.getLongi() + "");
								myApp.setCurTaxiOrder(taxiOrder);
							}
							submitOrder(taxiOrder);
						} else {
							Intent i = new Intent(EndPlaceActivity.this,
									EditAddressActivity.class);
							if (otherAddress == null) {
								otherAddress = new AddressInfo();
								otherAddress.setType("other");
							}
							Bundle b = new Bundle();
							b.putSerializable("address", otherAddress);
							i.putExtras(b);

							startActivityForResult(i, 300);
						}
					}
				}

			}
		});
		// Finishing without setResult hands the caller the default RESULT_CANCELED.
		backLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				EndPlaceActivity.this.finish();
			}
		});
		keywordEdits.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// The text is trimmed, so input of only spaces is treated as empty.
				String keywordStr = s.toString().trim();
				// Clearing the text brings back the shortcut rows. The list then returns to nearby
				// places when isStart is true; otherwise suggestions are cleared and the saved
				// addresses and history are reloaded.
				if (keywordStr.equals("")) {
					myAddressLayout.setVisibility(View.VISIBLE);
					if (isStart) {
						initMyLoctionOptionPlaces();
					} else {
						setListView(null);
						setAddressText();
					}

				} else {
					myAddressLayout.setVisibility(View.GONE);
					System.out.println("====" + keywordStr);
					// A request goes out on every non-empty edit. Answers arrive through the
					// listener set in findViews, and each answer replaces the list.
					mSuggestionSearch
							.requestSuggestion((new SuggestionSearchOption())
									.keyword(keywordStr).city(cityName));
				}
			}

		});
	}

	/**
	 * 起始地不为空时，跳转到订单确认页或返回上一页
	 * 
	 * @param taxiOrder
	 */
	public void submitOrder(TaxiOrder taxiOrder) {
		// Example: a destination pick with code "A1" opens OrderComfirmActivity and closes this
		// screen. Without code, or when picking the start, the screen returns RESULT_OK with an
		// empty intent; the order itself is carried by MyApp.
		System.out.println("------submitOrder-----");
		// An empty start address keeps the screen open and asks the passenger to locate first.
		if (CommMethod.isEmpty(taxiOrder.getStartAddr())) {
			myApp.displayToast("当前无位置信息，请先定位。");
		} else {
			if (!isPickingStart) {
				Log.e("执行22", "执行22");
				if (!TextUtils.isEmpty(code)) {
					Intent intent = new Intent(EndPlaceActivity.this,
							OrderComfirmActivity.class);
					startActivity(intent);
					finish();
				} else {
					Intent data = new Intent();
					setResult(RESULT_OK, data);
					finish();
				}

			} else {
				Log.e("执行33", "执行33");
				Intent data = new Intent();
				setResult(RESULT_OK, data);
				finish();
			}
		}
	}

	/**
	 * 从数据库中获取地址列表
	 */
	private void setAddressText() {
		// Loads the saved addresses into the home, company and other slots by their type; a later
		// entry of the same type overwrites an earlier one in its slot.
		List<AddressInfo> addressList = myApp.getLocalAddress();
		for (AddressInfo address : addressList) {
			String shownName = address.getName();
			// Example: a 20-character name is shown as its first 14 characters followed by "...",
			// while the slot keeps the full AddressInfo.
			if (shownName.length() > 14) {
				shownName = shownName.substring(0, 14) + "...";
			}
			if (address.getType().equals("home")) {
				homeText.setText(shownName);
				homeAddress = address;
			} else if (address.getType().equals("company")) {
				companyText.setText(shownName);
				companyAddress = address;
			} else if (address.getType().equals("other")) {
				otherText.setText(shownName);
				otherAddress = address;
			}
		}
		// History is loaded only for the destination-list mode; with isStart the list area is left
		// to the nearby-place results.
		if (!isStart) {
			List<AddressInfo> endAddressList = myApp.getLocalAddress("endAddr");
			for (AddressInfo address : endAddressList) {
				System.out.println("====" + address.getName());

			}
			setHistoryListView(endAddressList);
		}
	}

	// 加载框
	ProgressDialog dialog = null;

	/**
	 * 显示加载框
	 */
	protected void showProgressDialog() {
		// Cancelling with back or outside touch dismisses the dialog; the field is cleared only
		// through closeProgressDialog.
		dialog = ProgressDialog.show(EndPlaceActivity.this, null, "正在发送，请稍后…");

		dialog.setCancelable(true);
		dialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		// This Handler posts on the calling thread's looper; after 10000 ms it closes whatever
		// dialog the field holds at that moment.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				System.out.println("10秒没有回复，关闭loading");
				closeProgressDialog();
			}
		}, 10000);
	}

	/**
	 * 取消对话框显示
	 */
	protected void closeProgressDialog() {
		// Clearing the field makes repeat calls do nothing, so the timeout and handleMessage can
		// both call this in either order.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 300 is used by every editor launch; RESULT_OK reloads the slots so the next
		// tap on that row submits the new address.
		if (requestCode == 300) {
			if (resultCode == RESULT_OK) {
				// 重新获取地址列表
				setAddressText();
			}

		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		closeProgressDialog();
		return false;
	}

	@Override
	protected void onDestroy() {
		// The search clients are released here, and the static flag is reset so the next opening
		// of this screen picks a destination unless it is set again.
		mSearch.destroy();
		mSuggestionSearch.destroy();
		isPickingStart = false;
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		Log.d("TAXI_PASSENGER", "onResume");
		super.onResume();

	}

	/**
	 * 附近地址列表
	 */
	public void initMyLoctionOptionPlaces() {
		// Does nothing when no current address exists. A latitude or longitude string that isn't
		// numeric makes Double.parseDouble throw NumberFormatException.
		if (myApp.getCurAddressInfo() != null) {
			LatLng ll = new LatLng(Double.parseDouble(myApp.getCurAddressInfo()
					.getLati()), Double.parseDouble(myApp.getCurAddressInfo()
					.getLongi()));

			ReverseGeoCodeOption reverseGeoCodeOptionnew = new ReverseGeoCodeOption();
			reverseGeoCodeOptionnew.location(ll);
			// The request is asynchronous; its answer arrives in onGetReverseGeoCodeResult, which
			// passes the place list to setPoiInfoListView.
			mSearch.reverseGeoCode(reverseGeoCodeOptionnew);
		}

	}

	/**
	 * 附近地址列表
	 * 
	 * @param list
	 */
	public void setPoiInfoListView(final List<PoiInfo> list) {

		// Nearby places and suggestions share one ListView, so whichever result arrives last
		// decides what is shown and what a tap does.
		adapterPoiInfo = new AdapterPoiInfoAddress(this, list);
		listView.setAdapter(adapterPoiInfo);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each place's name becomes the address text and its location supplies the
				// coordinates, using the same three-way branch as the other pick paths.
				PoiInfo info = list.get(position);

				System.out.println("关键字解析：");
				TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
				if (!isPickingStart) {
					if (!TextUtils.isEmpty(code)) {
						myApp.setCurTaxiOrder(null);
						taxiOrder.setStartAddr(myApp.getCurAddressInfo()
								.getName());
						taxiOrder.setStartLat(myApp.getCurAddressInfo()
								.getLati() + "");
						taxiOrder.setStartLng(myApp.getCurAddressInfo()
								.getLongi() + "");
						taxiOrder.setEndAddr(info.name);
						taxiOrder.setEndLat(info.location.latitude + "");
						taxiOrder.setEndLng(info.location.longitude + "");
						myApp.setCurTaxiOrder(taxiOrder);
					} else {
						taxiOrder.setEndAddr(info.name);
						taxiOrder.setEndLat(info.location.latitude + "");
						taxiOrder.setEndLng(info.location.longitude + "");
						myApp.setCurTaxiOrder(taxiOrder);
					}
				} else {
					taxiOrder.setStartAddr(info.name);
					taxiOrder.setStartLat(info.location.latitude + "");
					taxiOrder.setStartLng(info.location.longitude + "");
					myApp.setCurTaxiOrder(taxiOrder);
				}
				submitOrder(taxiOrder);
			}
		});
	}
}
