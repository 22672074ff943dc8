/*
 * Lists the passenger's favourite drivers and lets the user dial one or remove one from the
 * favourites. GetDataTask posts the phone number and password to myCollectList.faces and hands the
 * reply to StreamUtil.sendList with this screen's handler. handleMessage expects the result as
 * message 701 carrying a List of Driver and rebuilds the adapter from it. A successful removal
 * (201) reloads the list, so drivers and the adapter rows stay index-aligned, which the item click
 * relies on.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.entity.Car;
import com.ralveren.taxi.passenger.entity.Driver;
import com.ralveren.taxi.passenger.entity.Passenger;
import com.ralveren.taxi.passenger.task.DeleteCollectTask;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;
import com.ralveren.taxi.passenger.util.MyUtil;
import com.ralveren.taxi.passenger.util.StreamUtil;

import java.util.ArrayList;
import java.util.List;


/**
 * 收藏的司机: 点击呼叫或取消收藏 (DeleteCollectTask)
 */
public class ActivityCollectList extends Activity implements Handler.Callback, Constant {
	private MyApp myApp;
	private Handler handler;
	private View nonContentTxt;
	/**
	 * Parallel to the adapter: row n on screen shows drivers.get(n), so both change together, only
	 * in handleMessage.
	 */
	private List<Driver> drivers = new ArrayList<Driver>();
	private ArrayAdapter<String> adapter;
	/**
	 * The last removal thread, kept so a new removal can interrupt an older one still running.
	 */
	private Thread thread;

	public Handler getHandler() {
		return handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect_list);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		((TextView) findViewById(R.id.title)).setText(R.string.mn_collect_list);
		nonContentTxt = findViewById(R.id.nonContentTxt);
		findViewById(R.id.backLayout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		ListView listView = (ListView) findViewById(R.id.listView);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes drivers directly, which is correct only while the adapter was
				// built from this same list.
				final Driver driver = drivers.get(position);
				new AlertDialog.Builder(ActivityCollectList.this).setTitle(adapter.getItem(position)).setItems(
						new String[] { getString(R.string.call), getString(R.string.mn_abolir_driver) },
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Item 0 is the call entry and item 1 the remove entry, matching
								// the order of the array above.
								if (which == 0) {
									// ACTION_DIAL opens the dialer with the number filled in; no
									// call is placed until the user confirms there.
									startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + driver.getTel())));
								} else {
									deleteCollect(driver.getDriverId());
								}
							}
						}).show();
			}
		});
		refresh();
	}

	private void refresh() {
		// With no network nothing is fetched, and the list keeps its old rows.
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
		} else {
			new GetDataTask().execute();
		}
	}

	/** 取消收藏司机 */
	private void deleteCollect(final String driverId) {
		// interrupt only asks the older thread to stop; if it still finishes, its reply also
		// reaches handleMessage.
		if (thread != null && thread.isAlive()) {
			thread.interrupt();
		}
		// DeleteCollectTask takes a Car; this anonymous one only answers getDriversID, returning
		// the chosen id.
		thread = new Thread(new DeleteCollectTask(this, new Car() {
			public String getDriversID() {
				return driverId;
			}
		}));
		thread.start();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 701:
			// Replaces the list as a whole, and the adapter is cleared before adding, so a reload
			// never leaves stale rows.
			drivers = (List<Driver>) msg.obj;
			adapter.clear();
			for (Driver driver : drivers) {
				// Each row is the name masked by MyUtil.shieldName, two spaces, then the car code.
				adapter.add(MyUtil.shieldName(driver.getDriverName()) + "  " + driver.getCarCode());
			}
			nonContentTxt.setVisibility(drivers.isEmpty() ? View.VISIBLE : View.GONE);
			break;
		case 201:
			myApp.displayToast(getString(R.string.mn_abolir_ok));
			refresh();
			break;
		// Every other code, including failures from either task, ends here with one generic toast.
		default:
			myApp.displayToast(getString(R.string.mn_request_failed));
			break;
		}
		return false;
	}

	/** 获取收藏的司机 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// getCurPassenger is used without a null check, so this screen assumes a logged-in
			// passenger.
			Passenger passenger = myApp.getCurPassenger();
			String url = getResources().getString(R.string.api_http_url) + "/taxi_passenger/myCollectList.faces";
			StreamUtil.sendList(StreamUtil.post(url, "phoneNum", passenger.getPhoneNum(), "password", passenger.getPassword()),
					Driver::new, handler);
			return null;
		}
	}
}
