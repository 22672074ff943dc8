/*
 * Runs the pay flow as a chain of background tasks and child screens, all driven through
 * handleMessage. Pay sends the password to DesEncryptTask. Code 20000 then starts PayRecordTask if
 * payWay is 0, or UpdateWalletTask otherwise. On 40001 a wallet payment closes with RESULT_OK,
 * while the other ways open PayResultActivity with request code 2 to record the pay. Only that
 * screen's RESULT_OK closes this one.
 */
package com.ralveren.taxi.passenger.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;
import android.widget.TextView;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.entity.TaxiOrder;
import com.ralveren.taxi.passenger.task.DesEncryptTask;
import com.ralveren.taxi.passenger.task.PayRecordTask;
import com.ralveren.taxi.passenger.task.UpdateWalletTask;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;

/**
 * 支付车费 (extras payPrice, payModel, orderId, optional taxiOrder). The password is checked by
 * DesEncryptTask, then the wallet pays the order (PayRecordTask); Alipay or WeChat, picked in
 * SelectPayTypeActivity, first put the amount in the wallet (UpdateWalletTask) and
 * PayResultActivity records the pay. RESULT_OK once the order is paid.
 */
public class WallectPayWayActivity extends Activity implements Constant, Handler.Callback {
	private MyApp myApp;
	private Handler handler;
	private String payPrice, payModel, orderId;
	private TextView payWayTv;
	private EditText passwordEdit;
	/** 0 wallet, or SelectPayTypeActivity's result code: 1561 Alipay, 1562 WeChat */
	private int payWay = 0;

	public Handler getHandler() {
		return handler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallect_pay_way);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		Intent intent = getIntent();
		payPrice = intent.getStringExtra("payPrice");
		payModel = intent.getStringExtra("payModel");
		orderId = intent.getStringExtra("orderId");
		((TextView) findViewById(R.id.priceTv)).setText("¥" + payPrice);
		TaxiOrder order = (TaxiOrder) intent.getSerializableExtra("taxiOrder");
		if (order != null) {
			((TextView) findViewById(R.id.orderTv)).setText(order.getStartAddr() + " → " + order.getEndAddr());
		}
		payWayTv = (TextView) findViewById(R.id.payWayTv);
		passwordEdit = (EditText) findViewById(R.id.passwordEdit);
		findViewById(R.id.backLayout).setOnClickListener(v -> finish());
		findViewById(R.id.payWayLayout).setOnClickListener(
				v -> startActivityForResult(new Intent(this, SelectPayTypeActivity.class), 1));
		findViewById(R.id.payBtn).setOnClickListener(v -> {
			String password = passwordEdit.getText().toString();
			if (password.length() == 0) {
				myApp.displayToast("请输入密码");
			} else {
				// An empty password is stopped with a toast before any request is sent.
				new Thread(new DesEncryptTask(this, password, "updateWallect")).start();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			// Any other result code, including a plain back press, resets the choice to the
			// wallet, 0.
			payWay = resultCode == 1561 || resultCode == 1562 ? resultCode : 0;
			payWayTv.setText(payWay == 1561 ? R.string.alipay : payWay == 1562 ? R.string.wechat : R.string.ord_wallet);
		} else if (requestCode == 2 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 20000:
			// payWay is read now, when the password check replies, so changing the pay way while a
			// request is running changes which task starts.
			if (payWay == 0) {
				new Thread(new PayRecordTask(this, payPrice, "1", payModel, "WallectPayWayActivity", orderId)).start();
			} else {
				new Thread(new UpdateWalletTask(this, payPrice)).start();
			}
			break;
		case 20001:
			myApp.displayToast("密码验证失败");
			break;
		// The outcome depends on payWay. The wallet ends here, and the other ways open
		// PayResultActivity, which records the pay itself.
		case 40001:
			if (payWay == 0) {
				myApp.displayToast("支付成功");
				setResult(RESULT_OK);
				finish();
			} else {
				Intent i = new Intent(this, PayResultActivity.class);
				i.putExtra("payPrice", payPrice);
				i.putExtra("payModel", payModel);
				i.putExtra("orderId", orderId);
				startActivityForResult(i, 2);
			}
			break;
		case 40002:
		// All three codes show the same payment failure toast.
		case 40006:
		case 40007:
			myApp.displayToast("支付失败");
			break;
		default:
			myApp.displayToast("请求失败");
			break;
		}
		return false;
	}
}
