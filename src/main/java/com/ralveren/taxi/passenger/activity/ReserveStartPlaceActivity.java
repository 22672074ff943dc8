/*
 * Lets the passenger pick a start point for a reservation. The choices are the current location,
 * saved home, company or other addresses, past destinations, or keyword suggestions from the Baidu
 * suggestion search. Every pick copies a name, latitude and longitude into the TaxiOrder held by
 * MyApp and stores it back. It then finishes with RESULT_OK and an empty Intent, so the caller
 * must read the start point from MyApp. Typed keywords feed SuggestionSearch, whose results fill
 * listView; tapping one geocodes it through GeoCoder, whose callback updates the order. onCreate
 * must call findViews first, because setListeners and setData use the views and search objects it
 * creates.
 */
package com.ralveren.taxi.passenger.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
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
import com.ralveren.taxi.passenger.adapter.AdapterHistoryEndAddrss;
import com.ralveren.taxi.passenger.custom_views.ClearEditTextAddSearchSign;
import com.ralveren.taxi.passenger.entity.AddressInfo;
import com.ralveren.taxi.passenger.entity.TaxiOrder;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;

import java.util.List;

/**
 * Implements Handler.Callback so the Handler built in onCreate, on the main thread, delivers its
 * messages to handleMessage.
 */
public class ReserveStartPlaceActivity extends Activity implements  Constant,Callback {
	private MyApp myApp;
	Thread thread;
	private Handler handler;
	
	/**
	 * Read from the launching Intent's "address" extra in findViews; null when the caller passes
	 * none.
	 */
	private AddressInfo addressInfo;
	// 地址类型
	private TextView addressTypeText;
	// 当前地址
	private TextView curentAddressTxt;
	// 其他地点
	private TextView otherText;
	// 家
	private TextView homeText;
	// 公司
	private TextView companyText;
	private TextView tvTitle;
	// /返回按钮区域
	private LinearLayout backLayout;
	// 搜索框
	private ClearEditTextAddSearchSign keywordEdit;
	private LinearLayout homeLayout;
	private LinearLayout companyLayout;
	// 当前位置
	private LinearLayout currentAddressLinearLayout;
	/**
	 * Hidden at creation when MyApp has no current address, hidden whenever the search box holds
	 * text, and shown again when the box is emptied.
	 */
	private LinearLayout currentLinearLayoutLast;
	// 其他位置
	private LinearLayout otherLayout;
	/**
	 * Obtained at the end of onCreate and used by onTouchEvent to hide the soft keyboard.
	 */
	InputMethodManager manager;
	private ListView listView;
	private ListView historyAddrListView;
	// / 联想信息
	SuggestionSearch mSuggestionSearch;
	private AdapterSuggestionAddress adapterSuggestion;
	//历史信息
	private AdapterHistoryEndAddrss adapterHistory;
	PopupWindow pop;
	//定位信息组合界面。
	private LinearLayout myAddressLayout;
	private ImageView addressTypeImage;
	//百度查询对象。
	GeoCoder mSearch;
	//当前位置
	AddressInfo currentAddress;
	AddressInfo homeAddress;
	AddressInfo companyAddress;
	AddressInfo otherAddress;
	
	/**
	 * Returns the Handler created in onCreate, so it is null until onCreate has run.
	 */
	public Handler getHandler() {
		return handler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reserve_start_place);

		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		findViews();
		setListeners();
		setData();
		// Read after setData; when MyApp has no current address the whole current-location row is
		// hidden rather than shown empty.
		currentAddress = myApp.getCurAddressInfo();
		if(currentAddress!=null){
			curentAddressTxt.setText(currentAddress.getName());
		}else{
			currentLinearLayoutLast.setVisibility(View.GONE);
		}
		manager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	 /**
	  * Touches not consumed by any view reach the activity here. On ACTION_DOWN this hides the
	  * keyboard of the focused view. Both null checks cover having no focused view or one with no
	  * window. HIDE_NOT_ALWAYS leaves a keyboard the user forced open.
	  */
	 @Override
	 public boolean onTouchEvent(MotionEvent event) {
	  if (event.getAction() == MotionEvent.ACTION_DOWN) {
	   if (ReserveStartPlaceActivity.this.getCurrentFocus() != null) {
	    if (ReserveStartPlaceActivity.this.getCurrentFocus()
	      .getWindowToken() != null) {
	     manager.hideSoftInputFromWindow(
	       ReserveStartPlaceActivity.this.getCurrentFocus()
	         .getWindowToken(),
	       InputMethodManager.HIDE_NOT_ALWAYS);
	    }
	   }
	  }
	  return super.onTouchEvent(event);
	 }
	/**
	 * Scans the saved addresses and keeps the last entry of each type "home", "company" and
	 * "other", ignoring any other type. For example, [home A, home B] leaves homeText showing B
	 * and hides the company and other rows. getType() must not return null, since equals is called
	 * on it. Finally it loads the saved "endAddr" list into the history list.
	 */
	public void setData(){
		List<AddressInfo> addressList = myApp.getLocalAddress();
		if(addressList!=null){
			for(AddressInfo address:addressList){
				if(address.getType().equals("home")){
					homeText.setText(address.getName());
					homeAddress = address;
				}else if(address.getType().equals("company")){
					companyText.setText(address.getName());
					companyAddress = address;
				}
				else if(address.getType().equals("other")){
					otherText.setText(address.getName());
					otherAddress = address;
				}
				
			}	
		}
		if(homeAddress==null){
			homeLayout.setVisibility(View.GONE);
		}
		if(companyAddress==null){
			companyLayout.setVisibility(View.GONE);
		}
		if(otherAddress==null){
			otherLayout.setVisibility(View.GONE);	
		}
		List<AddressInfo> endAddressList = myApp.getLocalAddress("endAddr");
		setHistoryListView(endAddressList);
	}


	/**
	 * Binds the views and builds both Baidu search objects and their listeners, so it must run
	 * before setListeners and setData.
	 */
	private void findViews() {
		curentAddressTxt = (TextView) findViewById(R.id.curentAddressTxt);
		otherText = (TextView) findViewById(R.id.otherText);
		homeText = (TextView) findViewById(R.id.homeText);
		companyText = (TextView) findViewById(R.id.companyText);
		tvTitle = (TextView) findViewById(R.id.title);
		myAddressLayout = (LinearLayout) findViewById(R.id.myAddressLayout);
		homeLayout = (LinearLayout) findViewById(R.id.homeLayout);
		companyLayout = (LinearLayout) findViewById(R.id.companyLayout);
		currentAddressLinearLayout = (LinearLayout) findViewById(R.id.currentAddressLinearLayout);
		currentLinearLayoutLast = (LinearLayout) findViewById(R.id.currentLinearLayoutLast);
		// The "other" row's layout id is other33Layout.
		otherLayout = (LinearLayout) findViewById(R.id.other33Layout);
		myAddressLayout = (LinearLayout) findViewById(R.id.myAddressLayout);
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		keywordEdit = (ClearEditTextAddSearchSign) findViewById(R.id.keywordEdit);
		
		tvTitle.setText(getResources().getString(R.string.reserve_start));
		
		addressTypeText = (TextView) findViewById(R.id.addressTypeText);
		listView = (ListView) findViewById(R.id.listView);
		historyAddrListView = (ListView) findViewById(R.id.historyAddrListView);
		addressInfo = (AddressInfo) this.getIntent().getSerializableExtra("address");
		addressTypeImage = (ImageView) findViewById(R.id.addressTypeImage);
		// 初始化建议搜索模块，注册建议搜索事件监听
		mSuggestionSearch = SuggestionSearch.newInstance();
		// Drops a null response or one without suggestions, so the previous list stays; otherwise
		// setListView replaces the list.
		OnGetSuggestionResultListener listener = new OnGetSuggestionResultListener() {

			@Override
			public void onGetSuggestionResult(SuggestionResult res) {
				if (res == null || res.getAllSuggestions() == null) {
					return;
				}
				setListView(res.getAllSuggestions());
			}
		};
		mSuggestionSearch.setOnGetSuggestionResultListener(listener);
		mSearch = GeoCoder.newInstance();
		// On failure it shows a toast. On success it writes the geocoded address and location into
		// the current order and finishes with RESULT_OK, ending a suggestion tap.
		OnGetGeoCoderResultListener getoCoderlistener = new OnGetGeoCoderResultListener() {												
			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
				if (result == null|| result.error != SearchResult.ERRORNO.NO_ERROR) {
					myApp.displayToast("");
				} else {
					System.out.println(result.getAddress());
					TaxiOrder taxiOrder =myApp.getCurTaxiOrder();
					taxiOrder.setStartAddr(result.getAddress());
					// Concatenating with "" turns the double into text, e.g. 39.915 becomes
					// "39.915".
					taxiOrder.setStartLat(result.getLocation().latitude+"");
					taxiOrder.setStartLng(result.getLocation().longitude+"");
					myApp.setCurTaxiOrder(taxiOrder);
					Intent data = new Intent();
					setResult(RESULT_OK, data);
					finish();
				}
			}
			// Only forward geocode requests are issued here, so this callback just logs.
			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				Log.d("TAXI_PASSENGER","onGetReverseGeoCodeResult");
				if (result == null|| result.error != SearchResult.ERRORNO.NO_ERROR) {
					
				} else {
				}
			}
		};
		mSearch.setOnGetGeoCodeResultListener(getoCoderlistener);
	}

	/**
	 * Each response builds a new adapter and rebinds the click listener over the same list, so a
	 * tapped position indexes exactly what is shown. A tap sends the suggestion's city and key to
	 * geocode. Its result arrives asynchronously in onGetGeoCodeResult, which finishes the
	 * activity.
	 */
	public void setListView(final List<SuggestionInfo> list) {

		adapterSuggestion = new AdapterSuggestionAddress(this, list);
		listView.setAdapter(adapterSuggestion);

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				SuggestionInfo info = list.get(position);
				//进行地址定位。
				mSearch.geocode(new GeoCodeOption().city(info.city).address(info.key));
			}
		});

	}
	/**
	 * Saved entries already carry coordinates, so a tap writes the name, latitude and longitude
	 * straight into the order without geocoding. A null entry at the tapped position is ignored.
	 */
	public void setHistoryListView(final List<AddressInfo> list) {
		adapterHistory = new AdapterHistoryEndAddrss(this, list);
		historyAddrListView.setAdapter(adapterHistory);
		historyAddrListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				AddressInfo addressInfo = list.get(position);
				if(addressInfo!=null){
					TaxiOrder taxiOrder =myApp.getCurTaxiOrder();
					taxiOrder.setStartAddr(addressInfo.getName());
					taxiOrder.setStartLat(addressInfo.getLati()+"");
					taxiOrder.setStartLng(addressInfo.getLongi()+"");
					myApp.setCurTaxiOrder(taxiOrder);
					Intent data = new Intent();
					setResult(RESULT_OK, data);
					finish();
				} 
			}
		});
	}

	/**
	 * The home, current, company and other rows share one pattern: copy that address into the
	 * shared order, store it in MyApp and finish with RESULT_OK.
	 */
	private void setListeners() {	
		homeLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The order is fetched, changed in place and stored back with setCurTaxiOrder.
				TaxiOrder taxiOrder =myApp.getCurTaxiOrder();
				if(homeAddress !=null){
					taxiOrder.setStartAddr(homeAddress.getName());
					taxiOrder.setStartLat(homeAddress.getLati()+"");
					taxiOrder.setStartLng(homeAddress.getLongi()+"");
					myApp.setCurTaxiOrder(taxiOrder);
					Intent data = new Intent();
					setResult(RESULT_OK, data);
					finish();
				}
			}
		});
		currentAddressLinearLayout.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				TaxiOrder taxiOrder =myApp.getCurTaxiOrder();
				if(currentAddress !=null){
					taxiOrder.setStartAddr(currentAddress.getName());
					taxiOrder.setStartLat(currentAddress.getLati()+"");
					taxiOrder.setStartLng(currentAddress.getLongi()+"");
					myApp.setCurTaxiOrder(taxiOrder);
					Intent data = new Intent();
					setResult(RESULT_OK, data);
					finish();
				}
				
			}
		});
		companyLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				TaxiOrder taxiOrder =myApp.getCurTaxiOrder();
				if(companyAddress !=null){
					taxiOrder.setStartAddr(companyAddress.getName());
					taxiOrder.setStartLat(companyAddress.getLati()+"");
					taxiOrder.setStartLng(companyAddress.getLongi()+"");
					myApp.setCurTaxiOrder(taxiOrder);
					Intent data = new Intent();
					setResult(RESULT_OK, data);
					finish();
				}
				
			}
		});
		otherLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				TaxiOrder taxiOrder =myApp.getCurTaxiOrder();
				if(otherAddress !=null){
					taxiOrder.setStartAddr(otherAddress.getName());
					taxiOrder.setStartLat(otherAddress.getLati()+"");
					taxiOrder.setStartLng(otherAddress.getLongi()+"");
					myApp.setCurTaxiOrder(taxiOrder);
					Intent data = new Intent();
					setResult(RESULT_OK, data);
					finish();
				}
			}
		});
		
		backLayout.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		// Only afterTextChanged acts. Trimmed text that is empty, including spaces only, brings
		// the shortcut rows back. Any other text hides them and sends a suggestion request, one
		// per edit; each response replaces the list through the listener set in findViews.
		keywordEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String keywordStr = s.toString().trim();
				if(keywordStr.equals("")){
					myAddressLayout.setVisibility(View.VISIBLE);
					currentLinearLayoutLast.setVisibility(View.VISIBLE);
				}else{
					currentLinearLayoutLast.setVisibility(View.GONE);
					myAddressLayout.setVisibility(View.GONE);
					
					// The city comes from MyApp's current location. A missing value, or the
					// literal string "null", falls back to the fixed name below.
					String cityName = null;			
					if(myApp.getCurLocation()!=null){
						cityName=myApp.getCurLocation().getCity();	
					}
					if(cityName==null||cityName.equals("null")){
						cityName="\ufffd\ufffd\ufffd\ufffd";
					}
					mSuggestionSearch.requestSuggestion((new SuggestionSearchOption()).keyword(keywordStr).city(cityName));
				}
			}
		});
	}

	/**
	 * Shows a spinner the back key can cancel; cancelling only dismisses it, and the dialog field
	 * keeps the reference.
	 */
	protected void showProgressDialog() {

		dialog = ProgressDialog.show(ReserveStartPlaceActivity.this, null, "\ufffd\ufffd\ufffd\u06b7\ufffd\ufffd\u0363\ufffd\ufffd\ufffd\ufffd\u053a\ufffd");
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
	}

	ProgressDialog dialog = null;
	/**
	 * The null check makes repeated calls harmless, and clearing the field prevents a second
	 * dismiss of the same dialog.
	 */
	protected void closeProgressDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	

	/**
	 * Any incoming message first closes the progress dialog. Returning false lets the Handler's
	 * own handleMessage also run.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		closeProgressDialog();
		switch (msg.what) {
		}
		return false;
	}

	/**
	 * Both search instances are released before super.onDestroy.
	 */
	@Override
	protected void onDestroy() {
		mSearch.destroy();
		mSuggestionSearch.destroy();
		super.onDestroy();
	}

}
