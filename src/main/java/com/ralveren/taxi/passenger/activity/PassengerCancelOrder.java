/*
 * Lets the passenger cancel the current order held by MyApp, after picking a reason from a radio
 * group. The cancel request runs through WaitingCancelOrderTask on a background thread, and
 * handleMessage turns its reply code into a result for the caller. There are three outcomes:
 * cancelled (RESULT_OK with no addPrice extra), raise the price instead (RESULT_OK with addPrice
 * true), or closed with RESULT_CANCELED when the driver has already taken the order.
 */
package com.ralveren.taxi.passenger.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.entity.TaxiOrder;
import com.ralveren.taxi.passenger.task.WaitingCancelOrderTask;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;

/**
 * 乘客取消等待中的订单, with a reason (WaitingCancelOrderTask). RESULT_OK with no extras once
 * cancelled; RESULT_OK with "addPrice"=true to raise the price and keep waiting instead.
 */
public class PassengerCancelOrder extends Activity implements Constant, Handler.Callback {
	private MyApp myApp;
	private Handler handler;

	public Handler getHandler() {
		return handler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passenger_cancel_order);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		final TaxiOrder order = myApp.getCurTaxiOrder();
		final RadioGroup reasonGroup = (RadioGroup) findViewById(R.id.reasonGroup);
		findViewById(R.id.backLayout).setOnClickListener(v -> finish());
		View addPriceBtn = findViewById(R.id.addPriceBtn);
		// 预约单不能加价
		addPriceBtn.setVisibility(order.getUseTime() != null ? View.GONE : View.VISIBLE);
		// This does not cancel anything. It hands control back to the caller, and the addPrice
		// extra tells the caller to raise the price.
		addPriceBtn.setOnClickListener(v -> {
			setResult(RESULT_OK, new Intent().putExtra("addPrice", true));
			finish();
		});
		findViewById(R.id.submitBtn).setOnClickListener(v -> {
			// When no button is checked, getCheckedRadioButtonId returns -1 and findViewById finds
			// no view, so reason is null.
			RadioButton reason = (RadioButton) findViewById(reasonGroup.getCheckedRadioButtonId());
			if (reason == null) {
				myApp.displayToast("请选择原因");
			} else {
				// The visible label of the chosen button is what gets sent as the reason.
				new Thread(new WaitingCancelOrderTask(this, reason.getText().toString(), order.getOrderId(), 1)).start();
			}
		});
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1075:
			myApp.displayToast("订单已取消");
			// An empty Intent, so the caller can tell a real cancel apart from the addPrice
			// result.
			setResult(RESULT_OK, new Intent());
			finish();
			break;
		case 1078:
			// No setResult here, so the caller receives the default RESULT_CANCELED.
			myApp.displayToast("取消失败，司机已接单");
			finish();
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
}
