/*
 * As soon as it is created, records a payment from the payPrice, payModel and orderId extras
 * through PayRecordTask on a background thread. handleMessage then shows the outcome and sets the
 * activity result. Both buttons only close the screen, so the result the caller gets is whatever
 * the last message set, or RESULT_CANCELED if no message has arrived yet.
 */
package com.ralveren.taxi.passenger.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.task.PayRecordTask;
import com.ralveren.taxi.passenger.util.Constant;

/**
 * 支付结果: records the pay of extras payPrice/payModel/orderId (PayRecordTask) and shows the
 * outcome. RESULT_OK when the pay was recorded.
 */
public class PayResultActivity extends Activity implements Constant, Handler.Callback {
	private Handler handler;
	private TextView resultTv;
	private String payPrice;

	public Handler getHandler() {
		return handler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_result);
		handler = new Handler(this);
		resultTv = (TextView) findViewById(R.id.resultTv);
		findViewById(R.id.backLayout).setOnClickListener(v -> finish());
		findViewById(R.id.okBtn).setOnClickListener(v -> finish());
		Intent i = getIntent();
		payPrice = i.getStringExtra("payPrice");
		// A record request is sent every time this activity is created. "1" and the caller name
		// are fixed arguments to the task.
		new Thread(new PayRecordTask(this, payPrice, "1", i.getStringExtra("payModel"), "PayResultActivity",
				i.getStringExtra("orderId"))).start();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Only 40001 counts as paid. 10000 shows a request failure, and any other code shows a
		// payment failure.
		boolean paid = msg.what == 40001;
		setResult(paid ? RESULT_OK : RESULT_CANCELED);
		resultTv.setText(paid ? "已支付 ¥" + payPrice : msg.what == 10000 ? "请求失败" : "支付失败");
		return false;
	}
}
