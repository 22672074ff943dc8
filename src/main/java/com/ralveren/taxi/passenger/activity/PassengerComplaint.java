/*
 * Lets the passenger file a complaint about the order passed in the "order" extra. The passenger
 * picks a reason and may add free text, and the request is sent on a background thread through
 * task.Complaint. On code 4001, handleMessage opens ComplaintActivity for that order and returns
 * RESULT_OK. Other codes only show a toast.
 */
package com.ralveren.taxi.passenger.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.entity.TaxiOrder;
import com.ralveren.taxi.passenger.task.Complaint;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;

/**
 * 投诉司机 about the order of extra "order" (task.Complaint). RESULT_OK once sent.
 */
public class PassengerComplaint extends Activity implements Constant, Handler.Callback {
	private MyApp myApp;
	private Handler handler;

	public Handler getHandler() {
		return handler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passenger_complaint);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		// If the extra is missing, the header stays unset and submit does nothing, even after a
		// reason is chosen.
		final TaxiOrder order = (TaxiOrder) getIntent().getSerializableExtra("order");
		if (order != null) {
			((TextView) findViewById(R.id.orderTv)).setText(order.getStartAddr() + " → " + order.getEndAddr());
		}
		final RadioGroup reasonGroup = (RadioGroup) findViewById(R.id.reasonGroup);
		final EditText complaintEdit = (EditText) findViewById(R.id.complaintEdit);
		findViewById(R.id.backLayout).setOnClickListener(v -> finish());
		findViewById(R.id.submitBtn).setOnClickListener(v -> {
			// If no reason is checked the id is -1, so findViewById returns null.
			RadioButton reason = (RadioButton) findViewById(reasonGroup.getCheckedRadioButtonId());
			if (reason == null) {
				myApp.displayToast("请选择原因");
			} else if (order != null) {
				// Only the reason is required; the complaint text may be empty after trim.
				new Thread(new Complaint(this, order.getOrderId(), complaintEdit.getText().toString().trim(),
						reason.getText().toString())).start();
			}
		});
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 4001) {
			myApp.displayToast("投诉已提交，谢谢");
			// the complaint's thread, where the passenger can add a reply (ComplaintActivity)
			TaxiOrder order = (TaxiOrder) getIntent().getSerializableExtra("order");
			// The order id is passed as the complaintID extra.
			startActivity(new Intent(this, ComplaintActivity.class).putExtra("complaintID", order.getOrderId()));
			// The result is set before finish, so the caller sees RESULT_OK even though
			// ComplaintActivity opens on top.
			setResult(RESULT_OK);
			finish();
		} else {
			myApp.displayToast(msg.what == 20010 ? "登录失败" : "请求失败");
		}
		return false;
	}
}
