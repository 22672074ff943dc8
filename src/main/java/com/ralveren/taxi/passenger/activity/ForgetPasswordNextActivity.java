/*
 * Second step of a password reset: takes the new password twice, encrypts it on a background
 * thread with DesEncryptTask, then resets it with ResetPasswordTask for the phone from the intent.
 * The two tasks are chained through handleMessage, where code 20000 starts the reset with
 * passwordDesEncrypt. That field must therefore be filled by setPasswordDesEncrypt before the
 * 20000 message arrives, or null is sent. Code 30010 or 30006 ends the screen.
 */
package com.ralveren.taxi.passenger.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.task.DesEncryptTask;
import com.ralveren.taxi.passenger.task.ResetPasswordTask;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;

/**
 * Password reset, step 2: the new password for the phone of extra "phoneNum" (encrypted, then ResetPasswordTask).
 */
public class ForgetPasswordNextActivity extends Activity implements Constant, Handler.Callback, View.OnClickListener {
	private MyApp myApp;
	private Handler handler;
	private EditText passwordEdit, passwordAgainEdit;
	private String passwordDesEncrypt;

	public Handler getHandler() {
		return handler;
	}

	public void setPasswordDesEncrypt(String passwordDesEncrypt) {
		this.passwordDesEncrypt = passwordDesEncrypt;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password_next);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		passwordEdit = (EditText) findViewById(R.id.passwordEdit);
		passwordAgainEdit = (EditText) findViewById(R.id.passwordAgainEdit);
		findViewById(R.id.backLayout).setOnClickListener(this);
		findViewById(R.id.submitBtn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Not trimmed, so spaces are part of the password and must match exactly in both boxes.
		String pwd = passwordEdit.getText().toString();
		if (v.getId() == R.id.backLayout)
			finish();
		else if (pwd.length() == 0)
			myApp.displayToast(getString(R.string.acc_enter_password));
		else if (!pwd.equals(passwordAgainEdit.getText().toString()))
			myApp.displayToast(getString(R.string.acc_password_mismatch));
		else
			new Thread(new DesEncryptTask(this, pwd, "forgetPasswordNext")).start();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 20000:
			new Thread(new ResetPasswordTask(this, getIntent().getStringExtra("phoneNum"), passwordDesEncrypt)).start();
			break;
		// Both codes count as success: a toast, then the screen closes.
		case 30010:
		case 30006:
			myApp.displayToast(getString(R.string.acc_password_reset));
			finish();
			break;
		case 20001:
			myApp.displayToast(getString(R.string.acc_encrypt_failed));
			break;
		case 10000:
			myApp.displayToast(SMresultEnum.getMsg(10000));
			break;
		// Remaining codes, including 20010, are looked up in USresultEnum, while 10000 alone goes
		// to SMresultEnum.
		default: // 20010 and the other US codes
			myApp.displayToast(USresultEnum.getMsg(msg.what));
			break;
		}
		return true;
	}
}
