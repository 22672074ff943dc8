/*
 * Wallet screen: shows the passenger's credits, links to the coupon, wallet-detail and balance
 * screens, and lists the goods that credits can be exchanged for. If the network is up,
 * GetDataTask hands a GET request, the Goods constructor and the handler to StreamUtil.sendList.
 * handleMessage then expects code 701 with a List in msg.obj, or 703 for a failure toast. Tapping
 * a goods row opens ExchangeCreditActivity with that item. Credits are reread from the current
 * passenger in every onResume, so the value is refreshed each time the screen comes back to the
 * front.
 */
package com.ralveren.taxi.passenger.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.adapter.AdapterMaterial;
import com.ralveren.taxi.passenger.entity.MaterialDetail;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;
import com.ralveren.taxi.passenger.util.StreamUtil;

import org.apache.http.client.methods.HttpGet;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的钱包: 积分, 打车券, 钱包明细, 余额说明, 积分兑换的实物 (点击进入兑换)
 */
public class MyAcountScoreCouponMoneyActivity extends Activity implements Handler.Callback, Constant {
	private MyApp myApp;
	private Handler handler;
	private TextView creditsTxt;
	private List<MaterialDetail> list = new ArrayList<MaterialDetail>();
	private AdapterMaterial adapterMaterial;

	/** 服务端的一件实物 (materialID, materialName, kingtouAmount) */
	static class Goods extends MaterialDetail {
		private String id, name, amount;

		Goods(JSONObject json) {
			// optString yields an empty string rather than null for a missing key, so the getters
			// do not return null for absent fields.
			id = json.optString("materialID");
			name = json.optString("materialName");
			amount = json.optString("kingtouAmount");
		}

		public String getMaterialID() {
			return id;
		}

		public String getMaterialName() {
			return name;
		}

		public String getKingtouAmount() {
			return amount;
		}
	}

	public Handler getHandler() {
		return handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_acount_score_coupon_money);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		((TextView) findViewById(R.id.title)).setText(R.string.wallet);
		creditsTxt = (TextView) findViewById(R.id.creditsTxt);
		findViewById(R.id.backLayout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		open(R.id.couponLayout, CouponListActivity.class);
		open(R.id.walletLayout, WalletActivity.class);
		open(R.id.balanceLayout, BalanceIntroductionsActivity.class);
		ListView listView = (ListView) findViewById(R.id.listView);
		adapterMaterial = new AdapterMaterial(this, list);
		listView.setAdapter(adapterMaterial);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(MyAcountScoreCouponMoneyActivity.this, ExchangeCreditActivity.class);
				i.putExtra("", list.get(position));
				startActivity(i);
			}
		});
		if (myApp.isNetworkAvailable()) {
			new GetDataTask().execute();
		} else {
			myApp.displayToast(getResources().getString(R.string.no_network));
		}
	}

	/**
	 * Binds a row to start the given screen; the class is captured so each listener opens its own
	 * target.
	 */
	private void open(int id, final Class<?> screen) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MyAcountScoreCouponMoneyActivity.this, screen));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		creditsTxt.setText(getString(R.string.mn_credits, myApp.getCurPassenger().getCredits()));
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 701:
			list.clear();
			// Unchecked cast: code 701 must carry a List of MaterialDetail in obj. The list is the
			// adapter's own, so it is refilled in place rather than replaced.
			list.addAll((List<MaterialDetail>) msg.obj);
			adapterMaterial.notifyDataSetChanged();
			break;
		case 703:
			myApp.displayToast(getString(R.string.mn_request_failed));
			break;
		}
		return false;
	}

	/** 获取可兑换的实物 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// getResources is read on the background thread; the URL is the configured API base
			// plus the goods-list path.
			String url = getResources().getString(R.string.api_http_url) + "/taxi_passenger/materialList.faces";
			StreamUtil.sendList(new HttpGet(url), Goods::new, handler);
			return null;
		}
	}
}
