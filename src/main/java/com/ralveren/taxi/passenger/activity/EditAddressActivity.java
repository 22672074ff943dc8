/*
 * Lets the user pick the location for a saved address of type home, company or other, passed in as
 * the "address" extra, and stores it through MyApp.compareLocalAddress. The keyword box drives
 * SuggestionSearch: each edit requests suggestions for the current city, and the result listener
 * swaps the current-location row for a list built by setListView. Tapping a suggestion, or tapping
 * the current-location row (which runs saveCurAddressDB), copies a name, latitude and longitude
 * into the same AddressInfo and saves it. An "ok" answer closes the screen with RESULT_OK. The
 * search objects are created in findViews and destroyed in onDestroy.
 */
package com.ralveren.taxi.passenger.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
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

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionResult.SuggestionInfo;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.adapter.AdapterSuggestionAddress;
import com.ralveren.taxi.passenger.custom_views.ClearEditText;
import com.ralveren.taxi.passenger.entity.AddressInfo;
import com.ralveren.taxi.passenger.util.CommMethod;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;

import java.util.List;

public class EditAddressActivity extends Activity implements Constant,
		Handler.Callback {
	private TextView addressTypeText, curAddressText,tvTitle;
	private ImageView addressTypeImage;
	private LinearLayout backLayout, curAddressLayout;
	private ClearEditText keywordEdit;
	private ListView listView;
	/**
	 * District of the last tapped suggestion, which the geocode listener puts in front of the
	 * address it receives.
	 */
	private String district;
	private MyApp myApp;
	private Handler handler;
	/**
	 * Held so closeProgressDialog can dismiss it, and null when no dialog is open.
	 */
	ProgressDialog dialog = null;
	PopupWindow pop;
	Thread thread;
	InputMethodManager manager;

	private AdapterSuggestionAddress adapterSuggestion;

	private AddressInfo addressInfo;

	SuggestionSearch mSuggestionSearch;

	// 定位搜索
	GeoCoder mSearch;

	View view;

	public Handler getHandler() {
		return handler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_address);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		findViews();
		setListeners();
	}

	private void findViews() {
		tvTitle = (TextView) findViewById(R.id.title);
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		curAddressLayout = (LinearLayout) findViewById(R.id.curAddressLayout);
		keywordEdit = (ClearEditText) findViewById(R.id.keywordEdit);
		tvTitle.setText(getResources().getString(R.string.set_address_title));
		curAddressText = (TextView) findViewById(R.id.curAddressText);
		addressTypeText = (TextView) findViewById(R.id.addressTypeText);
		listView = (ListView) findViewById(R.id.listView);
		// Every save path fills in this same object and hands it to compareLocalAddress.
		addressInfo = (AddressInfo) getIntent().getSerializableExtra("address");
		addressTypeImage = (ImageView) findViewById(R.id.addressTypeImage);
		manager = ((InputMethodManager) EditAddressActivity.this
				.getSystemService(EditAddressActivity.INPUT_METHOD_SERVICE));
		if (addressInfo != null) {
			keywordEdit.setText(addressInfo.getName());
			String addressType = addressInfo.getType();
			System.out.println("=====addressId:" + addressInfo.getId());
			// A type other than the three known ones leaves the label and icon as the layout sets
			// them.
			if (addressType.equals("home")) {
				addressTypeText.setText("家");
				addressTypeImage.setImageResource(R.drawable.home);
			} else if (addressType.equals("company")) {
				addressTypeText.setText("公司");
				addressTypeImage.setImageResource(R.drawable.company);
			} else if (addressType.equals("other")) {
				addressTypeText.setText("其他");
				addressTypeImage.setImageResource(R.drawable.landmark);
			}
		}
		// Drops the province and city names from the full address, e.g. "ProvCityRoad 1" with
		// province "Prov" and city "City" becomes "Road 1". String.replace removes every
		// occurrence.
		if (myApp.curLocation != null) {
			String addressStr = myApp.curLocation.getAddrStr();
			if (myApp.curLocation.getProvince() != null) {
				addressStr = addressStr.replace(myApp.curLocation.getProvince(),
						"");
			}
			if (myApp.curLocation.getCity() != null) {
				addressStr = addressStr.replace(myApp.curLocation.getCity(), "");
			}
			curAddressText.setText(addressStr);
		}
		mSuggestionSearch = SuggestionSearch.newInstance();
		OnGetSuggestionResultListener listener = new OnGetSuggestionResultListener() {

			@Override
			public void onGetSuggestionResult(SuggestionResult res) {
				// An empty or failed search leaves the current list and row as they are.
				if (res == null || res.getAllSuggestions() == null) {
					return;
				}
				// Suggestions take the row's place, and the row comes back only when the keyword
				// is cleared.
				curAddressLayout.setVisibility(View.GONE);
				setListView(res.getAllSuggestions());

			}
		};
		// 注册建议搜索事件监听
		// 将检索实例注册到监听器，以便检索后发起调用
		mSuggestionSearch.setOnGetSuggestionResultListener(listener);
		// 初始化地图搜索模块，注册搜索结果监听事件
		mSearch = GeoCoder.newInstance();
		OnGetGeoCoderResultListener getoCoderlistener = new OnGetGeoCoderResultListener() {

			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
				if (result != null
						&& result.error == SearchResult.ERRORNO.NO_ERROR) {
					System.out.println(result.getAddress());
					System.out.println("latlng:" + result.getLocation());

					System.out.println("result.getAddress():"
							+ result.getAddress());
					String address = result.getAddress();
					// The geocoded address may lack the district, so the one from the last
					// suggestion tap is put in front when it is known.
					if (district != null)
						address = district + address;
					addressInfo.setName(address);
					addressInfo.setLati(String.valueOf(result.getLocation().latitude));
					addressInfo.setLongi(String.valueOf(result.getLocation().longitude));
					Log.e("1", "1 =="+result.getLocation().latitude);
					Log.e("2", "2 =="+result.getLocation().longitude);
					String resultDB = myApp.compareLocalAddress(addressInfo);
					// compareLocalAddress answers "error", "ok" or "had". Only "ok" finishes the
					// screen, and the other two keep it open with a toast.
					if (resultDB.equals("error")) {
						myApp.displayToast("保存失败！");
					} else if (resultDB.equals("ok")) {
						Intent data = new Intent();
						setResult(RESULT_OK, data);
						finish();
					} else if (resultDB.equals("had")) {
						myApp.displayToast("已保存过，请勿重复操作！");
					}

				} else {
					// 详细地址有问题就是不能定位成功，可以在此Toast一下
					myApp.displayToast("无法获取地址位置信息，请稍后再试");
				}
			}

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				// 反向地理编码结果未使用
			}
		};
		// 设置地址或经纬度反编译后的监听，这里有两个监听，是因为geo可以把地址编译成经纬度坐标，也可以把经纬度编译成地址如：北京市海淀区上地十街(116.30142,40.05668)
		mSearch.setOnGetGeoCodeResultListener(getoCoderlistener);
	}

	public void setListView(final List<SuggestionInfo> list) {
		// A new adapter and click listener are made for each result, and the listener reads the
		// list captured here, so each position matches the row shown.
		adapterSuggestion = new AdapterSuggestionAddress(this, list);
		listView.setAdapter(adapterSuggestion);
		listView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						SuggestionInfo suggestion = list.get(position);
						// Suggestions without a point are refused, because the saved entry takes
						// its coordinates from that point.
						if (suggestion.pt == null) {
							myApp.displayToast("无法获取地址位置信息，请稍后再试");
							return;
						}
						district = suggestion.district;

						// The name joins the parts without separators, e.g. city "A", district "B"
						// and key "C" give "ABC".
						String address = suggestion.city
								+ suggestion.district + suggestion.key;
						Log.e("99", "** =="+suggestion.pt.latitude);
						Log.e("88", "-- =="+suggestion.pt.longitude);
						addressInfo.setName(address);
						addressInfo.setLati(String.valueOf(suggestion.pt.latitude));
						addressInfo.setLongi(String.valueOf(suggestion.pt.longitude));
						String resultDB = myApp.compareLocalAddress(addressInfo);
						if (resultDB.equals("error")) {
							myApp.displayToast("保存失败！");
						} else if (resultDB.equals("ok")) {
							Intent data = new Intent();
							setResult(RESULT_OK, data);
							finish();
						} else if (resultDB.equals("had")) {
							myApp.displayToast("已保存过，请勿重复操作！");
						}
					}
				});
	}

	public void saveCurAddressDB() {
		// Needs a location with a non-empty address string, and otherwise only shows a toast.
		if (myApp.curLocation != null
				&& (!CommMethod.isEmpty(myApp.curLocation.getAddrStr()))) {

			String addressStr = myApp.curLocation.getAddrStr();
			if (myApp.curLocation.getProvince() != null) {
				addressStr = addressStr.replace(myApp.curLocation.getProvince(),
						"");
			}
			if (myApp.curLocation.getCity() != null) {
				addressStr = addressStr.replace(myApp.curLocation.getCity(), "");
			}
			addressInfo.setName(addressStr);
			// The coordinates come from the current fix, so the saved point matches the address
			// text shown in the row.
			addressInfo.setLati(String.valueOf(myApp.curLocation.getLatitude()));
			addressInfo.setLongi(String.valueOf(myApp.curLocation.getLongitude()));
			Log.e("3", "3 =="+myApp.curLocation.getLatitude());
			Log.e("4", "4 =="+myApp.curLocation.getLongitude());
			String resultDB = myApp.compareLocalAddress(addressInfo);
			if (resultDB.equals("error")) {
				myApp.displayToast("保存失败！");
			} else if (resultDB.equals("ok")) {
				Intent data = new Intent();
				setResult(RESULT_OK, data);
				finish();
			}

		} else {
			myApp.displayToast("无当前位置，请先定位您的位置。");
		}
	}

	private void setListeners() {
		backLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				EditAddressActivity.this.finish();
			}
		});
		keywordEdit.addTextChangedListener(new TextWatcher() {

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
				String keywordStr = s.toString().trim();
				// Clearing the box brings back the current-location row, while the list from the
				// last search stays.
				if (keywordStr.equals("")) {
					curAddressLayout.setVisibility(View.VISIBLE);
				} else {
					String cityName = null;
					if (myApp.getCurLocation() != null) {
						cityName = myApp.getCurLocation().getCity();
					}
					// Without a known city (null, or the text "null") the search falls back to 贵阳.
					if (cityName == null || cityName.equals("null")) {
						cityName = "贵阳";
					}
					// A request goes out on every change, and results arrive in the listener set
					// in findViews.
					mSuggestionSearch
							.requestSuggestion((new SuggestionSearchOption())
									.keyword(keywordStr).city(cityName));
				}
			}
		});

		curAddressLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				saveCurAddressDB();
			}
		});
	}

	protected void showProgressDialog() {
		dialog = ProgressDialog.show(this, null, "正在发送，请稍后…");
		// Back cancels the dialog, and the cancel listener then dismisses it.
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
	}

	protected void closeProgressDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public boolean handleMessage(Message msg) {
		// Any message, whatever its what value, closes the progress dialog, and returning false
		// lets the Handler's own handling run too.
		closeProgressDialog();
		return false;
	}

	@Override
	protected void onDestroy() {
		// Releases the two search instances that findViews always creates, so neither is null
		// here.
		mSearch.destroy();
		mSuggestionSearch.destroy();
		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent receives only touches that no view consumed, so a press on empty
		// space hides the keyboard.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}
}
