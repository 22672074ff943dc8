/*
 * Logs in either with phone and password or with phone and an SMS code; modeTv toggles between the
 * two. In password mode the click starts DesEncryptTask, which is expected to store the encrypted
 * text through setPasswordDesEncrypt and then send 20000. handleMessage then starts
 * UserLoginCheckTask with that text. Code mode skips encryption and starts
 * UserLoginRegistCheckTask directly. Every task reports back through getHandler, and success
 * (20002 or 20004) starts ServiceIm and closes the screen.
 */
package com.ralveren.taxi.passenger.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.im.ServiceIm;
import com.ralveren.taxi.passenger.task.DesEncryptTask;
import com.ralveren.taxi.passenger.task.SendVerificationCodeTask;
import com.ralveren.taxi.passenger.task.UserLoginCheckTask;
import com.ralveren.taxi.passenger.task.UserLoginRegistCheckTask;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;

/**
 * Login with phone + password (the password goes through DesEncryptTask first) or with phone + SMS code.
 */
public class ActivityLogin extends Activity implements Constant, Handler.Callback, View.OnClickListener {
	private MyApp myApp;
	private Handler handler;
	private EditText phoneEdit, passwordEdit, codeEdit;
	private View codeLayout;
	private TextView modeTv;
	/**
	 * false means password mode, which is how the screen opens; it flips on every modeTv tap.
	 */
	private boolean codeMode;
	/**
	 * Filled by DesEncryptTask before it sends 20000 and read only when 20000 is handled, so the
	 * setter must run first.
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
		setContentView(R.layout.activity_login);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		phoneEdit = (EditText) findViewById(R.id.phoneEdit);
		passwordEdit = (EditText) findViewById(R.id.passwordEdit);
		codeEdit = (EditText) findViewById(R.id.codeEdit);
		codeLayout = findViewById(R.id.codeLayout);
		modeTv = (TextView) findViewById(R.id.modeTv);
		for (int id : new int[] { R.id.backLayout, R.id.registerTv, R.id.sendCodeBtn, R.id.loginBtn, R.id.modeTv, R.id.forgetTv })
			findViewById(id).setOnClickListener(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// When the user comes back from ActivityRegister after logging in there, this screen
		// closes too.
		if (myApp.isLogin()) // registered meanwhile
			finish();
	}

	@Override
	public void onClick(View v) {
		// Read once per click and trimmed, so an all-space phone counts as empty.
		String phone = phoneEdit.getText().toString().trim();
		int id = v.getId();
		if (id == R.id.backLayout) {
			finish();
		} else if (id == R.id.registerTv) {
			startActivity(new Intent(this, ActivityRegister.class));
		} else if (id == R.id.forgetTv) {
			startActivity(new Intent(this, ForgetPasswordActivity.class));
		} else if (id == R.id.modeTv) {
			codeMode = !codeMode;
			passwordEdit.setVisibility(codeMode ? View.GONE : View.VISIBLE);
			codeLayout.setVisibility(codeMode ? View.VISIBLE : View.GONE);
			modeTv.setText(codeMode ? R.string.acc_login_by_password : R.string.acc_login_by_code);
		} else if (phone.length() == 0) {
			myApp.displayToast(getString(R.string.acc_enter_phone));
		} else if (id == R.id.sendCodeBtn) {
			// The send-code button asks for a code in either mode.
			new Thread(new SendVerificationCodeTask(this, phone)).start();
		} else if (codeMode) {
			String code = codeEdit.getText().toString().trim();
			if (code.length() == 0)
				myApp.displayToast(getString(R.string.acc_enter_code));
			else
				new Thread(new UserLoginRegistCheckTask(this, phone, code)).start();
		} else if (passwordEdit.length() == 0) {
			myApp.displayToast(getString(R.string.acc_enter_password));
		} else {
			new Thread(new DesEncryptTask(this, passwordEdit.getText().toString(), "login")).start();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 20000: // the password is encrypted: log in with it
			// The phone is read from the field again here, so an edit made while encryption ran is
			// the one sent.
			new Thread(new UserLoginCheckTask(this, phoneEdit.getText().toString().trim(), passwordDesEncrypt)).start();
			break;
		case 20002:
		case 20004: // the passenger is set (and kept) by the task
			myApp.displayToast(getString(R.string.acc_logged_in));
			startService(new Intent(this, ServiceIm.class));
			finish();
			break;
		case 20001:
			myApp.displayToast(getString(R.string.acc_encrypt_failed));
			break;
		case 706:
			myApp.displayToast(getString(R.string.acc_password_error));
			break;
		case 707:
			myApp.displayToast(getString(R.string.acc_no_account));
			break;
		case 709:
			myApp.displayToast(getString(R.string.acc_account_forbidden));
			break;
		case 703:
			myApp.displayToast(getString(R.string.acc_login_failed));
			break;
		case 710:
			myApp.displayToast(getString(R.string.acc_code_error));
			break;
		case 702:
			myApp.displayToast(getString(R.string.acc_server_unreachable));
			break;
		case 202:
			myApp.displayToast(getString(R.string.acc_code_not_sent));
			break;
		// Codes not listed above are turned into text by SMresultEnum.getMsg.
		default: // 10000, 10002 (code sent) and the other SM codes
			myApp.displayToast(SMresultEnum.getMsg(msg.what));
			break;
		}
		return true;
	}
}
