/*
 * Shows one order passed as the "taxiOrder" extra. When the order has a driver, it also shows the
 * driver's masked name and plate, car and good count, with buttons to dial the driver or add them
 * to or remove them from favourites. Adding and removing run StoreDriversTask or
 * AbolirDriverStoreTask on a thread, tagged with this class's simple name. The reply comes back
 * through getHandler: 41101 and 41103 confirm, and anything else shows a failure toast.
 */
package com.ralveren.taxi.passenger.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.entity.Driver;
import com.ralveren.taxi.passenger.entity.TaxiOrder;
import com.ralveren.taxi.passenger.task.AbolirDriverStoreTask;
import com.ralveren.taxi.passenger.task.StoreDriversTask;
import com.ralveren.taxi.passenger.util.CommEnum;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;
import com.ralveren.taxi.passenger.util.MyUtil;

/**
 * 订单的车辆和司机详情 (extra "taxiOrder"): 呼叫, 收藏或取消收藏司机
 */
public class ActivitycarDetails extends Activity implements Handler.Callback, Constant {
	private MyApp myApp;
	private Handler handler;
	/**
	 * The last store or remove thread, kept so a new tap can interrupt one still running.
	 */
	private Thread thread;
	/**
	 * Null when the order has no driver; the buttons are then never wired, so storeDriver is never
	 * reached with a null driver.
	 */
	private Driver driver;

	public Handler getHandler() {
		return handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_details);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		((TextView) findViewById(R.id.title)).setText(R.string.mn_car_details);
		findViewById(R.id.backLayout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// The extra must be present; without it the first getter below throws.
		TaxiOrder order = (TaxiOrder) getIntent().getSerializableExtra("taxiOrder");
		setText(R.id.startTxt, order.getStartAddr());
		setText(R.id.endTxt, order.getEndAddr());
		// The use time is shown when set; the creation time is shown only when it is null.
		setText(R.id.timeTxt, order.getUseTime() != null ? order.getUseTime() : order.getCreateTimeStr());
		// The status string must parse as an int, otherwise Integer.parseInt throws here.
		setText(R.id.statusTxt, CommEnum.OrderStatus.convertEnum(Integer.parseInt(order.getStatus())).getCnName());
		setText(R.id.priceTxt, getString(R.string.currency) + order.getPrice());
		driver = order.getDriver();
		// Returns before the driver views and buttons are set, so they keep their layout state
		// inside the hidden layout.
		if (driver == null) {
			findViewById(R.id.driverLayout).setVisibility(View.GONE);
			return;
		}
		setText(R.id.driverNameTxt, MyUtil.shieldName(driver.getDriverName()));
		setText(R.id.carCodeTxt, MyUtil.shieldCarNumber(driver.getCarCode()));
		setText(R.id.carTxt, driver.getCarColor() + " " + driver.getCarBrand());
		setText(R.id.goodCountTxt, getString(R.string.mn_good_count, driver.getGoodCount()));
		findViewById(R.id.callBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + driver.getTel())));
			}
		});
		findViewById(R.id.storeBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				storeDriver(true);
			}
		});
		findViewById(R.id.abolirBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				storeDriver(false);
			}
		});
	}

	private void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}

	/** 收藏 (store) 或取消收藏司机, 结果发到本界面 (类名即任务的 fromActivity) */
	private void storeDriver(boolean store) {
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
			return;
		}
		if (thread != null && thread.isAlive()) {
			// interrupt only asks the older task to stop; if it still finishes, its reply is shown
			// as well.
			thread.interrupt();
		}
		// The tag passed to the task here is "ActivitycarDetails".
		String from = getClass().getSimpleName();
		thread = new Thread(store ? new StoreDriversTask(this, driver.getDriverId(), from)
				: new AbolirDriverStoreTask(this, driver.getDriverId(), from));
		thread.start();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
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
}
