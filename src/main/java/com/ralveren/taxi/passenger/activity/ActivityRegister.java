/*
 * Registers a new passenger through a chain of tasks, each started by the reply to the one before.
 * CheckPhoneExistTask answers 30017 when the phone is free. DesEncryptTask then sets
 * passwordDesEncrypt and sends 20000. PhonePwdRegisterTask registers with the phone, the encrypted
 * password and the code, and answers 20002. Every task reports through getHandler, and success
 * starts ServiceIm and closes the screen.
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
import com.ralveren.taxi.passenger.im.ServiceIm;
import com.ralveren.taxi.passenger.task.CheckPhoneExistTask;
import com.ralveren.taxi.passenger.task.DesEncryptTask;
import com.ralveren.taxi.passenger.task.PhonePwdRegisterTask;
import com.ralveren.taxi.passenger.task.SendAuthCodeTask;
import com.ralveren.taxi.passenger.util.CommEnum;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;

/**
 * Registration: phone, SMS code and password. Register = check the phone is free, encrypt the password,
 * register (the server checks the code); the new passenger is then logged in.
 */
public class ActivityRegister extends Activity implements Constant, Handler.Callback, View.OnClickListener {
	private MyApp myApp;
	private Handler handler;
	private EditText phoneEdit, codeEdit, passwordEdit;
	/**
	 * Set by DesEncryptTask before its 20000 reply; PhonePwdRegisterTask gets it from here.
	 */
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
		setContentView(R.layout.activity_register);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		phoneEdit = (EditText) findViewById(R.id.phoneEdit);
		codeEdit = (EditText) findViewById(R.id.codeEdit);
		passwordEdit = (EditText) findViewById(R.id.passwordEdit);
		findViewById(R.id.backLayout).setOnClickListener(this);
		findViewById(R.id.sendCodeBtn).setOnClickListener(this);
		findViewById(R.id.registerBtn).setOnClickListener(this);
	}

	/**
	 * Read fresh at each use, so each step of the chain takes whatever the field holds at that
	 * moment.
	 */
	private String phone() {
		return phoneEdit.getText().toString().trim();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.backLayout) {
			finish();
		} else if (phone().length() == 0) {
			myApp.displayToast(getString(R.string.acc_enter_phone));
		} else if (v.getId() == R.id.sendCodeBtn) {
			// Sending a code needs only the phone; the code and password are checked only for the
			// register button.
			new Thread(new SendAuthCodeTask(this, phone(), "regist", CommEnum.SMType.REGIST.getValueInt())).start();
		} else if (codeEdit.getText().toString().trim().length() == 0) {
			myApp.displayToast(getString(R.string.acc_enter_code));
		} else if (passwordEdit.length() == 0) {
			myApp.displayToast(getString(R.string.acc_enter_password));
		} else {
			new Thread(new CheckPhoneExistTask(this, phone(), "regist", CommEnum.SMType.REGIST.getValueInt())).start();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 30017: // the phone is free
			new Thread(new DesEncryptTask(this, passwordEdit.getText().toString(), "regist")).start();
			break;
		case 20000:
			// Phone and code are read again here, after two round trips, not taken from the moment
			// of the click.
			new Thread(new PhonePwdRegisterTask(this, phone(), passwordDesEncrypt, codeEdit.getText().toString().trim())).start();
			break;
		case 20002: // registered; the task set the passenger
			myApp.displayToast(getString(R.string.acc_registered));
			startService(new Intent(this, ServiceIm.class));
			finish();
			break;
		// A phone that is already registered stops the chain before anything is encrypted.
		case 30003:
			myApp.displayToast(getString(R.string.acc_phone_exists));
			break;
		case 20001:
			myApp.displayToast(getString(R.string.acc_encrypt_failed));
			break;
		case 10000:
			myApp.displayToast(getString(R.string.acc_register_failed));
			break;
		default: // 10002 (code sent) and the other SM codes
			myApp.displayToast(SMresultEnum.getMsg(msg.what));
			break;
		}
		return true;
	}
}
