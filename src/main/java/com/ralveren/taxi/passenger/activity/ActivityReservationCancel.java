/*
 * Loads the passenger's reservations over the socket held by MyApp, shows them through
 * AdapterReservation, and cancels one after a confirm dialog. load runs on its own thread and
 * posts 2100 with the rows, or 7001. CancelReservationTask answers 2101 on success, after which
 * the list loads again, or 2102 or 2103.
 */
package com.ralveren.taxi.passenger.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.adapter.AdapterReservation;
import com.ralveren.taxi.passenger.util.CancelReservationTask;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MakeCMD;
import com.ralveren.taxi.passenger.util.MyApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The passenger's open reservations (legacy socket, MakeCMD.RESERVATIONS); a tap cancels one
 * (util.CancelReservationTask).
 */
public class ActivityReservationCancel extends Activity implements Constant, Handler.Callback,
		AdapterView.OnItemClickListener {
	private MyApp myApp;
	private Handler handler;
	private ListView listView;

	public Handler getHandler() {
		return handler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reservation_cancel);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		listView = (ListView) findViewById(R.id.listView);
		// The empty view shows whenever the adapter has no rows, including before the first load
		// finishes.
		listView.setEmptyView(findViewById(R.id.emptyText));
		listView.setOnItemClickListener(this);
		findViewById(R.id.backLayout).setOnClickListener(v -> finish());
		load();
	}

	/** Rows with the keys AdapterReservation reads (index = reservation order id) → 2100, else 7001. */
	private void load() {
		new Thread(() -> {
			// The message starts as 7001, so a null reply and bad JSON both end in the
			// not-connected toast.
			Message msg = handler.obtainMessage(7001);
			// Entries 1 and 2 of the account array are sent as the command's arguments.
			String reply = MakeCMD.send(myApp.getSocket(), MakeCMD.RESERVATIONS, myApp.getAccount()[1],
					myApp.getAccount()[2]);
			if (reply != null) {
				try {
					// The JSON array is read from between the first five characters of the reply
					// and its last character, both of which are dropped.
					JSONArray array = new JSONArray(reply.substring(5, reply.length() - 1));
					List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject json = array.getJSONObject(i);
						HashMap<String, String> row = new HashMap<String, String>();
						for (Iterator<String> keys = json.keys(); keys.hasNext();) {
							String key = keys.next();
							// Every value is stored in its string form, so numbers arrive in the
							// row as text.
							row.put(key, json.getString(key));
						}
						list.add(row);
					}
					msg.what = 2100;
					msg.obj = list;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			handler.sendMessage(msg);
		}).start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, final long id) {
		new AlertDialog.Builder(this).setMessage(R.string.lg_cancel_reservation)
				.setPositiveButton(R.string.ok, (d, w) -> new Thread(new CancelReservationTask(this, (int) id)).start())
				.setNegativeButton(R.string.cancel, null).show();
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 2100:
			// A new adapter replaces the old one on each load.
			listView.setAdapter(new AdapterReservation(this, (List<HashMap<String, String>>) msg.obj, listView));
			break;
		case 7001:
			myApp.displayToast(getString(R.string.lg_not_connected));
			break;
		case 2101:
			myApp.displayToast(getString(R.string.lg_reservation_cancelled));
			load();
			break;
		case 2102:
			myApp.displayToast(getString(R.string.lg_failed));
			break;
		case 2103:
			myApp.displayToast(getString(R.string.no_network));
			break;
		}
		return true;
	}
}
