/*
 * Lets the user pick a place, either from the app's saved addresses or from map keyword
 * suggestions, and returns it to the caller. An empty keyword shows myApp.getLocalAddress(). Any
 * other keyword asks the suggestion search, limited to the current city, and its asynchronous
 * result is turned into AddressInfo items and shown. show keeps the displayed list in shown, so a
 * tap returns exactly the item in that row. The suggestion search is destroyed in onDestroy.
 */
package com.ralveren.taxi.passenger.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.mapapi.search.sug.SuggestionResult.SuggestionInfo;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.adapter.AdapterHistoryEndAddrss;
import com.ralveren.taxi.passenger.entity.AddressInfo;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择上车地点: the saved addresses, or map suggestions for a typed keyword. A tap returns
 * RESULT_OK with the place as the AddressInfo extra "name".
 */
public class MyOptionLocationActivity extends Activity implements Constant, Handler.Callback {
	private MyApp myApp;
	private Handler handler;
	private ListView listView;
	private List<AddressInfo> shown;
	private SuggestionSearch mSuggestionSearch;

	public Handler getHandler() {
		return handler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_option_location);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		findViewById(R.id.backLayout).setOnClickListener(v -> finish());
		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener((parent, view, position, id) -> {
			Intent data = new Intent();
			data.putExtra("name", shown.get(position));
			setResult(RESULT_OK, data);
			finish();
		});
		mSuggestionSearch = SuggestionSearch.newInstance();
		mSuggestionSearch.setOnGetSuggestionResultListener(res -> {
			List<AddressInfo> list = new ArrayList<AddressInfo>();
			// A null result or a missing suggestion list shows an empty list rather than keeping
			// the old rows.
			if (res != null && res.getAllSuggestions() != null) {
				for (SuggestionInfo info : res.getAllSuggestions()) {
					// Suggestions without a point are skipped because the result needs latitude
					// and longitude; for example, three suggestions of which one lacks pt give two
					// rows.
					if (info.pt != null) {
						AddressInfo a = new AddressInfo();
						a.setName(info.key);
						a.setLati(info.pt.latitude + "");
						a.setLongi(info.pt.longitude + "");
						list.add(a);
					}
				}
			}
			show(list);
		});
		// Computed once at creation and falls back to an empty city when there is no location or
		// city, so a later location change does not affect searches.
		final String city = myApp.getCurLocation() == null || myApp.getCurLocation().getCity() == null ? ""
				: myApp.getCurLocation().getCity();
		((EditText) findViewById(R.id.keywordEdit)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				String keyword = s.toString().trim();
				if (keyword.length() == 0) {
					// Clearing the box brings back the saved addresses without a search.
					show(myApp.getLocalAddress());
				} else {
					mSuggestionSearch.requestSuggestion(new SuggestionSearchOption().keyword(keyword).city(city));
				}
			}
		});
		show(myApp.getLocalAddress());
	}

	private void show(List<AddressInfo> list) {
		shown = list;
		listView.setAdapter(new AdapterHistoryEndAddrss(this, list));
	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	@Override
	protected void onDestroy() {
		mSuggestionSearch.destroy();
		super.onDestroy();
	}
}
