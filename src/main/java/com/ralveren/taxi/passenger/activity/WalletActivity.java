/*
 * Wallet screen: credits, balance and the list of account records. onCreate shows the cached
 * passenger, then starts two independent requests. GetClientDetailTask refreshes the passenger
 * (code 20006), and GetDataTask loads the records (code 701). Either can arrive first, and both
 * call showPassenger. The balance is the overage of the first record, which is the newest, so it
 * only becomes correct once the records arrive. Without a network neither request runs and the
 * balance stays at 0.00.
 */
package com.ralveren.taxi.passenger.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.adapter.AdapterAccountDetail;
import com.ralveren.taxi.passenger.entity.AccountDetail;
import com.ralveren.taxi.passenger.entity.Passenger;
import com.ralveren.taxi.passenger.task.GetClientDetailTask;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;
import com.ralveren.taxi.passenger.util.StreamUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 钱包明细: 余额, 积分, 收支记录 (最新在前)
 */
public class WalletActivity extends Activity implements Handler.Callback, Constant {
	private MyApp myApp;
	private Handler handler;
	private TextView balanceTxt, creditsTxt;
	private View nonContentTxt;
	/**
	 * The adapter holds this same list, so it is only changed in place, never replaced.
	 */
	private List<AccountDetail> list = new ArrayList<AccountDetail>();
	private AdapterAccountDetail adapter;

	/** 服务端的一条收支记录 (remark, createTime, operate, overage, outlay 或 income) */
	static class Record extends AccountDetail {
		/**
		 * Every getter reads from this JSON on each call, with nothing parsed or stored ahead of
		 * time.
		 */
		private JSONObject json;

		Record(JSONObject json) {
			this.json = json;
		}

		public String getRemark() {
			// optString returns "" for a missing key, so remark, createTime, operate and overage
			// are never null.
			return json.optString("remark");
		}

		public String getCreateTime() {
			return json.optString("createTime");
		}

		public String getOperate() {
			return json.optString("operate");
		}

		public String getOverage() {
			return json.optString("overage");
		}

		public String getOutlay() {
			// Outlay and income return null when absent, so a record shows whichever of the two it
			// has.
			return json.optString("outlay", null);
		}

		public String getIncome() {
			return json.optString("income", null);
		}
	}

	public Handler getHandler() {
		return handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		((TextView) findViewById(R.id.title)).setText(R.string.mn_wallet_detail);
		balanceTxt = (TextView) findViewById(R.id.balanceTxt);
		creditsTxt = (TextView) findViewById(R.id.creditsTxt);
		nonContentTxt = findViewById(R.id.nonContentTxt);
		findViewById(R.id.backLayout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		ListView listView = (ListView) findViewById(R.id.listView);
		adapter = new AdapterAccountDetail(this, list, listView);
		listView.setAdapter(adapter);
		showPassenger();
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
		} else {
			// Both requests run in parallel, and their replies may arrive in either order.
			new Thread(new GetClientDetailTask(this, "wallectActivity")).start();
			new GetDataTask().execute();
		}
	}

	private void showPassenger() {
		Passenger passenger = myApp.getCurPassenger();
		creditsTxt.setText(getString(R.string.mn_credits, passenger.getCredits()));
		// An empty list shows "0.00". Otherwise it shows the overage string of list.get(0),
		// exactly as the server sent it.
		balanceTxt.setText(getString(R.string.mn_balance, list.isEmpty() ? "0.00" : list.get(0).getOverage()));
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 20006:
			showPassenger();
			break;
		case 701:
			// Clearing and then adding keeps the adapter's reference to the list valid.
			list.clear();
			list.addAll((List<AccountDetail>) msg.obj);
			adapter.notifyDataSetChanged();
			// The empty-state view is shown only when no records came back.
			nonContentTxt.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
			showPassenger();
			break;
		case 703:
		// 703 and 10000 show a request failure toast. Other codes are ignored.
		case 10000:
			myApp.displayToast(getString(R.string.mn_request_failed));
			break;
		}
		return false;
	}

	/** 获取收支记录 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			Passenger passenger = myApp.getCurPassenger();
			String url = getResources().getString(R.string.api_http_url) + "/taxi_passenger/myAccountDetail.faces";
			// Record::new is given to sendList as the constructor for each entry, and handler as
			// the place the result goes.
			StreamUtil.sendList(StreamUtil.post(url, "phoneNum", passenger.getPhoneNum(), "password", passenger.getPassword()),
					Record::new, handler);
			return null;
		}
	}
}
