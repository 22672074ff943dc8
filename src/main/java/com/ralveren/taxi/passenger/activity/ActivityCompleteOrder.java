/*
 * Shows the current order code and driver, and lets the passenger end the trip. The button starts
 * CompletelOrderTask on its own thread, and the reply comes back through getHandler. There 102
 * closes the screen with RESULT_OK, 101 shows a not-connected toast, and every other code shows a
 * failure toast.
 */
package com.ralveren.taxi.passenger.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.entity.Driver;
import com.ralveren.taxi.passenger.util.CompletelOrderTask;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;

/**
 * The passenger ends the trip of the current order over the legacy socket (util.CompletelOrderTask); RESULT_OK
 * once done.
 */
public class ActivityCompleteOrder extends Activity implements Constant, Handler.Callback, View.OnClickListener {
	private MyApp myApp;
	private Handler handler;

	public Handler getHandler() {
		return handler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complete_order);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		// Whether MyApp has a driver decides whether there is an order here; the order code itself
		// is never checked.
		Driver driver = myApp.getDriver();
		((TextView) findViewById(R.id.orderText)).setText(driver == null ? getString(R.string.lg_no_order)
				: getString(R.string.lg_order, myApp.getStrNewOrderCode()));
		// Without a driver, the driver label keeps its layout text.
		if (driver != null)
			((TextView) findViewById(R.id.driverText))
					.setText(getString(R.string.lg_driver, driver.getDriverName(), driver.getCarCode()));
		findViewById(R.id.backLayout).setOnClickListener(this);
		findViewById(R.id.submitBtn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.backLayout)
			finish();
		else if (myApp.getDriver() == null)
			myApp.displayToast(getString(R.string.lg_no_order));
		else
			new Thread(new CompletelOrderTask(this)).start();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 102:
			myApp.displayToast(getString(R.string.lg_completed));
			setResult(RESULT_OK);
			finish();
			break;
		case 101:
			myApp.displayToast(getString(R.string.lg_not_connected));
			break;
		default: // 7001
			myApp.displayToast(getString(R.string.lg_failed));
		}
		return true;
	}
}
