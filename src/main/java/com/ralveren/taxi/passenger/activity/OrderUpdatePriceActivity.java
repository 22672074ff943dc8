/*
 * Lets the passenger change the price and tip of the current order that MyApp holds, and sends the
 * change on a background thread through UpdatePriceOrderTask. The result comes back to this
 * activity's handler, and handleMessage runs on the main thread. Code 4001 closes the screen with
 * RESULT_OK. Any other code shows a toast and leaves the screen open so the passenger can try
 * again.
 */
package com.ralveren.taxi.passenger.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.entity.TaxiOrder;
import com.ralveren.taxi.passenger.task.UpdatePriceOrderTask;
import com.ralveren.taxi.passenger.util.CommMethod;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;

/**
 * 加价: new price and tip for the waiting order (UpdatePriceOrderTask). RESULT_OK once updated.
 */
public class OrderUpdatePriceActivity extends Activity implements Constant, Handler.Callback {
	private MyApp myApp;
	/**
	 * Bound to this activity as its callback, so any message sent to it reaches handleMessage on
	 * the thread that ran onCreate.
	 */
	private Handler handler;

	public Handler getHandler() {
		return handler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_update_price);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		final EditText priceEdit = (EditText) findViewById(R.id.priceEdit);
		final EditText tipEdit = (EditText) findViewById(R.id.tipEdit);
		TaxiOrder order = myApp.getCurTaxiOrder();
		priceEdit.setText(CommMethod.convertMoneyString(order.getPrice(), null));
		// An empty tip is shown as 0 rather than left blank.
		tipEdit.setText(CommMethod.isEmpty(order.getTip()) ? "0" : order.getTip());
		findViewById(R.id.backLayout).setOnClickListener(v -> finish());
		findViewById(R.id.submitBtn).setOnClickListener(v -> {
			String price = priceEdit.getText().toString().trim();
			String tip = tipEdit.getText().toString().trim();
			// The price must be non-zero, but the tip may be 0. parseDouble only runs once both
			// strings have passed isMoney, because || stops at the first true.
			if (!CommMethod.isMoney(price) || !CommMethod.isMoney(tip) || Double.parseDouble(price) == 0) {
				myApp.displayToast("金额输入有误");
			} else {
				// The network call runs on its own thread, and its outcome arrives later through
				// handleMessage.
				new Thread(new UpdatePriceOrderTask(this, price, tip, 1)).start();
			}
		});
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 4001) {
			myApp.displayToast("价格已修改");
			setResult(RESULT_OK);
			finish();
		} else {
			myApp.displayToast(msg.what == 20010 ? "登录失败" : "请求失败");
		}
		return false;
	}
}
