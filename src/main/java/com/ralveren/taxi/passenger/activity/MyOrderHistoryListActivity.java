/*
 * Shows the passenger's order history and, in the same ListView, a per-month summary of this
 * year's completed trips. GetDataTask posts the phone number and password to the order-list
 * endpoint through StreamUtil with the TaxiOrder constructor. handleMessage then takes code 701
 * with the orders in msg.obj. The summary is rebuilt from the loaded list each time the right
 * button switches to it. A long press on an order with a driver offers to store or un-store that
 * driver on a background thread.
 */
package com.ralveren.taxi.passenger.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.adapter.AdapterTaxiOrder;
import com.ralveren.taxi.passenger.adapter.Adaptestatisticslist;
import com.ralveren.taxi.passenger.entity.Passenger;
import com.ralveren.taxi.passenger.entity.Statistics;
import com.ralveren.taxi.passenger.entity.TaxiOrder;
import com.ralveren.taxi.passenger.task.AbolirDriverStoreTask;
import com.ralveren.taxi.passenger.task.StoreDriversTask;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;
import com.ralveren.taxi.passenger.util.StreamUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;


/**
 * 用车记录: 订单列表 (点击看详情, 长按收藏或取消收藏司机, 呼叫司机), 右上角切换为今年每月的里程和花费
 */
public class MyOrderHistoryListActivity extends Activity implements Handler.Callback, Constant {
	private MyApp myApp;
	private Handler handler;
	private ListView listView;
	private TextView rightBtn;
	private View nonContentTxt;
	private List<TaxiOrder> list = new ArrayList<TaxiOrder>();
	private AdapterTaxiOrder adapter;
	private boolean showStatistics = false;
	/**
	 * The store or un-store thread last started; a new request interrupts it, if it is still
	 * alive, before replacing it.
	 */
	private Thread thread;

	/** 一个月的统计: year 为月份 1..12 */
	static class Month extends Statistics {
		private int month;
		private double km, money;

		Month(int month, double km, double money) {
			this.month = month;
			this.km = km;
			this.money = money;
		}

		public String getYear() {
			return month + "";
		}

		public String getKm() {
			// One decimal place, so 12.345 km shows as 12.3; String.format uses the default
			// locale, so the decimal mark can differ.
			return String.format("%.1f", km);
		}

		public String getMoney() {
			return money + "";
		}
	}

	public Handler getHandler() {
		return handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order_history_list);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		((TextView) findViewById(R.id.title)).setText(R.string.records);
		nonContentTxt = findViewById(R.id.nonContentTxt);
		listView = (ListView) findViewById(R.id.listView);
		adapter = new AdapterTaxiOrder(this, list, listView);
		listView.setAdapter(adapter);
		findViewById(R.id.backLayout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		rightBtn = (TextView) findViewById(R.id.rightBtn);
		rightBtn.setText(R.string.mn_statistics);
		rightBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showStatistics = !showStatistics;
				rightBtn.setText(showStatistics ? R.string.records : R.string.mn_statistics);
				// Switching to statistics builds a fresh adapter from the current list; switching
				// back reuses the order adapter.
				listView.setAdapter(showStatistics ? new Adaptestatisticslist(MyOrderHistoryListActivity.this,
						monthStatistics(), listView) : adapter);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!showStatistics) {
					TaxiOrder order = list.get(position);
					// Status "2" opens the cancelled-order screen and any other status the normal
					// details screen; both get the order as extra taxiOrder.
					Intent i = new Intent(MyOrderHistoryListActivity.this, "2".equals(order.getStatus())
							? Activityqxorder.class : ActivitycarDetails.class);
					i.putExtra("taxiOrder", order);
					startActivity(i);
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returning false lets the long press fall through in statistics mode, where
				// positions are months, or when the order has no driver.
				if (showStatistics || list.get(position).getDriver() == null) {
					return false;
				}
				final String driverId = list.get(position).getDriver().getDriverId();
				new AlertDialog.Builder(MyOrderHistoryListActivity.this).setItems(
						new String[] { getString(R.string.mn_store_driver), getString(R.string.mn_abolir_driver) },
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								storeDriver(driverId, which == 0);
							}
						}).show();
				return true;
			}
		});
		if (myApp.isNetworkAvailable()) {
			new GetDataTask().execute();
		} else {
			myApp.displayToast(getResources().getString(R.string.no_network));
		}
	}

	/** 收藏 (store) 或取消收藏司机 */
	private void storeDriver(String driverId, boolean store) {
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
			return;
		}
		// interrupt only signals a still-running earlier request; the new thread starts whether or
		// not the old one has stopped.
		if (thread != null && thread.isAlive()) {
			thread.interrupt();
		}
		thread = new Thread(store ? new StoreDriversTask(this, driverId, "MyOrderHistoryListActivity")
				: new AbolirDriverStoreTask(this, driverId, "MyOrderHistoryListActivity"));
		thread.start();
	}

	/** 今年已完成订单每月的里程和花费, 最近的月份在前 */
	private List<Statistics> monthStatistics() {
		// The current year as four digits, matched as a prefix of each order's createTimeStr.
		String year = new SimpleDateFormat("yyyy").format(new Date());
		// Size 13, so months 1..12 index the arrays directly and index 0 stays unused.
		double[] km = new double[13], money = new double[13];
		for (TaxiOrder order : list) {
			String time = order.getCreateTimeStr();
			// Only status "1" orders from this year count. The length check keeps substring(5, 7)
			// in range, and for a time shaped yyyy-MM-dd it yields the MM digits.
			if ("1".equals(order.getStatus()) && time != null && time.startsWith(year) && time.length() > 7) {
				int month = Integer.parseInt(time.substring(5, 7));
				// The distance is divided by 1000, so 2500 adds 2.5 to that month's km; an empty
				// distance adds 0.
				km[month] += TextUtils.isEmpty(order.getDistance()) ? 0 : Double.parseDouble(order.getDistance()) / 1000;
				money[month] += order.getPrice();
			}
		}
		List<Statistics> months = new ArrayList<Statistics>();
		// Counting down from 12 puts the latest month first; months with zero distance and zero
		// money are left out.
		for (int month = 12; month > 0; month--) {
			if (km[month] > 0 || money[month] > 0) {
				months.add(new Month(month, km[month], money[month]));
			}
		}
		return months;
	}

	/** 呼叫司机 */
	public void callDriver(String phone) {
		// ACTION_DIAL only opens the dialer with the number filled in; the user still places the
		// call.
		startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 701:
			list.clear();
			list.addAll((List<TaxiOrder>) msg.obj);
			adapter.notifyDataSetChanged();
			nonContentTxt.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
			break;
		case 41101:
			myApp.displayToast(getString(R.string.mn_store_ok));
			break;
		case 41103:
			myApp.displayToast(getString(R.string.mn_abolir_ok));
			break;
		default:
			myApp.displayToast(getString(R.string.mn_request_failed));
			break;
		}
		return false;
	}

	/** 获取订单列表 (最新在前) */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// The current passenger's phone and password are read on the background thread when
			// the task runs.
			Passenger passenger = myApp.getCurPassenger();
			String url = getResources().getString(R.string.api_http_url) + "/taxi_passenger/myOrderList.faces";
			StreamUtil.sendList(StreamUtil.post(url, "phoneNum", passenger.getPhoneNum(), "password", passenger.getPassword()),
					TaxiOrder::new, handler);
			return null;
		}
	}
}
