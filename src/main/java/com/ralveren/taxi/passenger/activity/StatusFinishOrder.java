/*
 * Detail screen for the finished order named by the orderId extra. GetOrderTask posts the
 * passenger's credentials and the order id to orderDetail on a background thread, and sends the
 * parsed TaxiOrder to the handler with code 701. handleMessage then fills the addresses, the price
 * and a masked driver line. It also records driverId, which the favourite buttons need before they
 * do anything. Store and remove run StoreDriversTask or AbolirDriverStoreTask, and their reply
 * codes 41101–41104 only show toasts. 20010 and any unknown code show error toasts.
 */
package com.ralveren.taxi.passenger.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.entity.Driver;
import com.ralveren.taxi.passenger.entity.Passenger;
import com.ralveren.taxi.passenger.entity.TaxiOrder;
import com.ralveren.taxi.passenger.task.AbolirDriverStoreTask;
import com.ralveren.taxi.passenger.task.StoreDriversTask;
import com.ralveren.taxi.passenger.util.CommMethod;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;
import com.ralveren.taxi.passenger.util.MyUtil;
import com.ralveren.taxi.passenger.util.StreamUtil;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * 已完成订单 of extra "orderId": the order detail, and the driver added to or removed from the
 * favourites (StoreDriversTask, AbolirDriverStoreTask).
 */
public class StatusFinishOrder extends Activity implements Constant, Handler.Callback {
	private MyApp myApp;
	private Handler handler;
	/**
	 * driverId stays null until a detail with a driver has arrived.
	 */
	private String orderId, driverId;

	public Handler getHandler() {
		return handler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_status_finish_order);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		orderId = getIntent().getStringExtra("orderId");
		findViewById(R.id.backLayout).setOnClickListener(v -> finish());
		findViewById(R.id.storeBtn).setOnClickListener(v -> {
			// Taps before the detail loads, or on an order with no driver, are ignored.
			if (driverId != null)
				new Thread(new StoreDriversTask(this, driverId, "StatusFinishOrder")).start();
		});
		findViewById(R.id.abolirBtn).setOnClickListener(v -> {
			if (driverId != null)
				new Thread(new AbolirDriverStoreTask(this, driverId, "StatusFinishOrder")).start();
		});
		new Thread(new GetOrderTask()).start();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 701:
			TaxiOrder order = (TaxiOrder) msg.obj;
			((TextView) findViewById(R.id.startTv)).setText(order.getStartAddr());
			((TextView) findViewById(R.id.endTv)).setText(order.getEndAddr());
			((TextView) findViewById(R.id.priceTv)).setText("¥" + CommMethod.convertMoneyString(order.getPrice(), null));
			Driver driver = order.getDriver();
			if (driver != null) {
				// The driver id is turned into a String by concatenation, which is the form both
				// favourite tasks receive.
				driverId = driver.getDriverId() + "";
				((TextView) findViewById(R.id.driverTv)).setText(MyUtil.shieldName(driver.getDriverName()) + "  "
						+ MyUtil.shieldCarNumber(driver.getCarCode()));
			}
			break;
		case 41101:
			myApp.displayToast(getString(R.string.mn_store_ok));
			break;
		case 41102:
			myApp.displayToast("收藏失败");
			break;
		case 41103:
			myApp.displayToast(getString(R.string.mn_abolir_ok));
			break;
		case 41104:
			myApp.displayToast("取消收藏失败");
			break;
		case 20010:
			myApp.displayToast("登录失败");
			break;
		default:
			myApp.displayToast("请求失败");
			break;
		}
		return false;
	}

	private class GetOrderTask implements Runnable {
		@Override
		public void run() {
			Message msg = new Message();
			// 4003 is the default, so a network or JSON exception shows a request failure.
			msg.what = 4003;
			try {
				Passenger passenger = myApp.getCurPassenger();
				String url = getResources().getString(R.string.api_http_url) + "/taxi_passenger/orderDetail.faces";
				// The phone number and password go with every detail request.
				HttpPost request = StreamUtil.post(url, "phoneNum", passenger.getPhoneNum(), "password", passenger.getPassword(),
						"orderId", orderId);
				String response = new DefaultHttpClient().execute(request, new BasicResponseHandler()).trim();
				// A "login_error" body is mapped to 20010.
				if (response.equals("login_error")) {
					msg.what = 20010;
				} else {
					msg.obj = new TaxiOrder(new JSONObject(response));
					msg.what = 701;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			handler.sendMessage(msg);
		}
	}
}
