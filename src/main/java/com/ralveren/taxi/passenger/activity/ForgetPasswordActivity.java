/*
 * First step of a password reset: the user requests an SMS code for a phone number, then submits
 * the code for checking. Each button starts its task on a new thread with the trimmed phone and
 * TYPE. handleMessage runs on the main thread. Only on code 10009 does it open the next screen
 * with the phone and close this one; any other code shows its SMresultEnum text.
 */
package com.ralveren.taxi.passenger.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.task.AuthenticatePhoneByCodeTask;
import com.ralveren.taxi.passenger.task.SendAuthCodeTask;
import com.ralveren.taxi.passenger.util.CommEnum;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;

/**
 * Password reset, step 1: the phone number is proved with an SMS code, then ForgetPasswordNextActivity
 * (extra "phoneNum") sets the new password.
 */
public class ForgetPasswordActivity extends Activity implements Constant, Handler.Callback, View.OnClickListener {
	/**
	 * The same SMS type is sent when asking for the code and when checking it; the check task
	 * receives it as a string.
	 */
	private static final int TYPE = CommEnum.SMType.FORGET_PASSWORD.getValueInt();
	private MyApp myApp;
	private Handler handler;
	private EditText phoneEdit, codeEdit;

	public Handler getHandler() {
		return handler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		phoneEdit = (EditText) findViewById(R.id.phoneEdit);
		codeEdit = (EditText) findViewById(R.id.codeEdit);
		findViewById(R.id.backLayout).setOnClickListener(this);
		findViewById(R.id.sendCodeBtn).setOnClickListener(this);
		findViewById(R.id.nextBtn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both fields are read before the back check; an empty phone blocks both send and next,
		// while an empty code blocks only next.
		String phone = phoneEdit.getText().toString().trim(), code = codeEdit.getText().toString().trim();
		if (v.getId() == R.id.backLayout) {
			finish();
		} else if (phone.length() == 0) {
			myApp.displayToast(getString(R.string.acc_enter_phone));
		} else if (v.getId() == R.id.sendCodeBtn) {
			new Thread(new SendAuthCodeTask(this, phone, "forgetPassword", TYPE)).start();
		} else if (code.length() == 0) {
			myApp.displayToast(getString(R.string.acc_enter_code));
		} else {
			new Thread(new AuthenticatePhoneByCodeTask(this, phone, code, "forgetPassword", TYPE + "")).start();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 10009) { // the code is right
			// The phone is read again from the box here, so an edit made after submitting changes
			// what is passed on.
			startActivity(new Intent(this, ForgetPasswordNextActivity.class).putExtra("phoneNum",
					phoneEdit.getText().toString().trim()));
			finish();
		} else { // 10002 (code sent), 10000 and the other SM codes
			myApp.displayToast(SMresultEnum.getMsg(msg.what));
		}
		return true;
	}
}
