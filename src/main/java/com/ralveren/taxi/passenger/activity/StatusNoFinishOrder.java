/*
 * Screen for the current unfinished order held by MyApp. It shows the addresses and starts
 * DesDecryptTask on the order's encrypted price. When that task reports 20007, the price is shown
 * and the pay button is enabled. Paying opens WallectPayWayActivity with request code 910. When
 * that returns RESULT_OK, MyApp's unfinished order id is cleared and this screen closes with
 * RESULT_OK.
 */
package com.ralveren.taxi.passenger.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.entity.TaxiOrder;
import com.ralveren.taxi.passenger.task.DesDecryptTask;
import com.ralveren.taxi.passenger.util.CommMethod;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;

/**
 * 未完成订单: the current order, its price decrypted by DesDecryptTask, and a way to pay it
 * (WallectPayWayActivity). RESULT_OK once paid.
 */
public class StatusNoFinishOrder extends Activity implements Constant, Handler.Callback {
	private MyApp myApp;
	private Handler handler;
	private TaxiOrder order;

	public Handler getHandler() {
		return handler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_status_no_finish_order);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		order = myApp.getCurTaxiOrder();
		((TextView) findViewById(R.id.startTv)).setText(order.getStartAddr());
		((TextView) findViewById(R.id.endTv)).setText(order.getEndAddr());
		findViewById(R.id.backLayout).setOnClickListener(v -> finish());
		findViewById(R.id.payBtn).setOnClickListener(v -> {
			Intent i = new Intent(this, WallectPayWayActivity.class);
			// The price travels as a String, made from getPrice by concatenation.
			i.putExtra("payPrice", order.getPrice() + "");
			i.putExtra("payModel", "taxi_price");
			i.putExtra("orderId", order.getOrderId());
			i.putExtra("taxiOrder", order);
			startActivityForResult(i, 910);
		});
		// The third argument tells DesDecryptTask which screen is calling.
		new Thread(new DesDecryptTask(this, order.getPriceDecrypt(), "StatusNoFinishOrder")).start();
	}

	@Override
	public boolean handleMessage(Message msg) {
		TextView priceTv = (TextView) findViewById(R.id.priceTv);
		if (msg.what == 20007) {
			// The price is read from the order only after the 20007 message, and the pay button is
			// enabled only here.
			priceTv.setText("¥" + CommMethod.convertMoneyString(order.getPrice(), null));
			findViewById(R.id.payBtn).setEnabled(true);
		} else {
			priceTv.setText("");
			// 200009 shows that there is no price yet; any other code shows a request failure.
			myApp.displayToast(msg.what == 200009 ? "暂无价格" : "请求失败");
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 910 && resultCode == RESULT_OK) {
			// Clearing the id in MyApp marks the order as no longer unfinished, before the caller
			// sees RESULT_OK.
			myApp.setNoFinishOrderId(null);
			setResult(RESULT_OK);
			finish();
		}
	}
}
