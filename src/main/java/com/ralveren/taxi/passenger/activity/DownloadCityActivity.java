/*
 * Manages the map SDK's offline city maps: a province tree of all cities, a name search, a list of
 * the cities already on the device, and starting or pausing downloads. onCreate flattens the SDK
 * city list once into cities, the leaf records that can be downloaded, and builds the tree. After
 * each keystroke, mode toggle, start, pause or SDK state change, refresh rebuilds myCities and
 * found from cities and picks the visible list. SDK state changes go through the handler, so
 * refresh runs on the main thread.
 */
package com.ralveren.taxi.passenger.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.adapter.AdapterCity;
import com.ralveren.taxi.passenger.adapter.AdapterDownloadCity;
import com.ralveren.taxi.passenger.adapter.TreeViewAdapter;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;

import java.util.ArrayList;
import java.util.List;

/**
 * 离线地图: 全部城市 (省份可展开), 搜索城市, 我的离线地图 (已下载或下载中); 开始/暂停下载
 */
public class DownloadCityActivity extends Activity implements Handler.Callback, Constant, MKOfflineMapListener {
	private MyApp myApp;
	private Handler handler;
	private MKOfflineMap mOffline;
	private int curDownloadCityId;
	private boolean showMine = false;
	private EditText searchEdit;
	private ListView cityList;
	private ExpandableListView cityTree;
	private TextView rightBtn;
	private TreeViewAdapter treeAdapter;
	private List<MKOLSearchRecord> cities = new ArrayList<MKOLSearchRecord>(); // 可下载的城市 (无下级)
	private List<MKOLSearchRecord> myCities = new ArrayList<MKOLSearchRecord>();
	private List<MKOLSearchRecord> found = new ArrayList<MKOLSearchRecord>();

	public Handler getHandler() {
		return handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_city);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		((TextView) findViewById(R.id.title)).setText(R.string.mn_offline_map);
		findViewById(R.id.backLayout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		mOffline = new MKOfflineMap();
		// init, with this activity as the listener, comes before getOfflineCityList and every
		// later call on mOffline.
		mOffline.init(this);
		List<TreeViewAdapter.TreeNode> nodes = new ArrayList<TreeViewAdapter.TreeNode>();
		for (MKOLSearchRecord record : mOffline.getOfflineCityList()) {
			TreeViewAdapter.TreeNode node = new TreeViewAdapter.TreeNode();
			node.parent = record;
			// A record with child cities adds its children to cities, and a record without
			// children is itself downloadable; either way it becomes one top-level node.
			if (record.childCities != null && record.childCities.size() > 0) {
				node.childs.addAll(record.childCities);
				cities.addAll(record.childCities);
			} else {
				cities.add(record);
			}
			nodes.add(node);
		}
		treeAdapter = new TreeViewAdapter(this, mOffline);
		treeAdapter.UpdateTreeNode(nodes);
		cityTree = (ExpandableListView) findViewById(R.id.cityTree);
		cityTree.setAdapter(treeAdapter);
		cityList = (ListView) findViewById(R.id.cityList);
		searchEdit = (EditText) findViewById(R.id.searchEdit);
		searchEdit.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				refresh();
			}
		});
		rightBtn = (TextView) findViewById(R.id.rightBtn);
		rightBtn.setText(R.string.mn_my_maps);
		rightBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showMine = !showMine;
				rightBtn.setText(showMine ? R.string.mn_all_cities : R.string.mn_my_maps);
				refresh();
			}
		});
		refresh();
	}

	/** 按当前模式和搜索词显示城市树, 搜索结果或我的离线地图 */
	private void refresh() {
		String keyword = searchEdit.getText().toString().trim();
		// Hidden in my-maps mode; a keyword typed earlier is still read, but that mode shows
		// myCities and ignores found.
		searchEdit.setVisibility(showMine ? View.GONE : View.VISIBLE);
		myCities.clear();
		found.clear();
		for (MKOLSearchRecord city : cities) {
			// A city counts as mine whenever getUpdateInfo returns non-null for its ID.
			if (mOffline.getUpdateInfo(city.cityID) != null) {
				myCities.add(city);
			}
			// Case-sensitive substring match on the name; an empty keyword matches nothing.
			if (keyword.length() > 0 && city.cityName.contains(keyword)) {
				found.add(city);
			}
		}
		// For example, all-cities mode with an empty box shows the tree, while typing one letter
		// or toggling to my maps switches to the flat list.
		boolean tree = !showMine && keyword.length() == 0;
		cityTree.setVisibility(tree ? View.VISIBLE : View.GONE);
		cityList.setVisibility(tree ? View.GONE : View.VISIBLE);
		if (tree) {
			treeAdapter.notifyDataSetChanged();
		} else {
			cityList.setAdapter(showMine ? new AdapterCity(this, myCities, mOffline)
					: new AdapterDownloadCity(this, found, cityList));
		}
	}

	public int getCurDownloadCityId() {
		return curDownloadCityId;
	}

	/** 开始或继续下载 */
	public void start(int cityId) {
		// Without a network only a toast appears; curDownloadCityId and the SDK state stay as they
		// were.
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
			return;
		}
		curDownloadCityId = cityId;
		mOffline.start(cityId);
		refresh();
	}

	/** 暂停下载 */
	public void stop(int cityId) {
		mOffline.pause(cityId);
		refresh();
	}

	/** 离线地图的下载状态变化 (在主线程刷新) */
	@Override
	public void onGetOfflineMapState(int type, int state) {
		// type and state are not used; every change leads to a full refresh on the main thread.
		handler.sendEmptyMessage(1);
	}

	@Override
	public boolean handleMessage(Message msg) {
		refresh();
		return false;
	}
}
