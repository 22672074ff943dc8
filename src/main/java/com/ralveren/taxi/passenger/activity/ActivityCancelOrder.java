/*
 * Cancels the order whose code MyApp holds. The submit button starts CancelOrderTask on its own
 * thread, and the task's reply arrives on the main thread through getHandler. There 202 closes the
 * screen with RESULT_OK, and any other code keeps it open with a failure toast.
 */
package com.ralveren.taxi.passenger.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.util.CancelOrderTask;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;

/**
 * Cancels the current order over the legacy socket (util.CancelOrderTask); RESULT_OK once cancelled.
 */
public class ActivityCancelOrder extends Activity implements Constant, Handler.Callback, View.OnClickListener {
	private MyApp myApp;
	private Handler handler;

	public Handler getHandler() {
		return handler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cancel_order);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		// A null code means there is no current order; the label then says so, and onClick refuses
		// to send.
		String code = myApp.getStrNewOrderCode();
		((TextView) findViewById(R.id.orderText)).setText(code == null ? getString(R.string.lg_no_order)
				: getString(R.string.lg_order, code));
		findViewById(R.id.backLayout).setOnClickListener(this);
		findViewById(R.id.submitBtn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The order code is read again on each tap, so an order cleared after the screen opened is
		// also caught before sending.
		if (v.getId() == R.id.backLayout)
			finish();
		else if (myApp.getStrNewOrderCode() == null)
			myApp.displayToast(getString(R.string.lg_no_order));
		else
			new Thread(new CancelOrderTask(this)).start();
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 202) {
			myApp.displayToast(getString(R.string.lg_cancelled));
			setResult(RESULT_OK);
			finish();
		} else { // 7001: no socket, or refused
			myApp.displayToast(getString(R.string.lg_failed));
		}
		return true;
	}
}
