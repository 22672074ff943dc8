/*
 * Lets the passenger change their nickname: the box starts with the current name, and save sends
 * the trimmed name through UpdateUserInfoTask on a new thread. handleMessage closes the screen
 * only on code 30006. Code 10000 shows the SM message and every other code the US message, leaving
 * the screen open for another try.
 */
package com.ralveren.taxi.passenger.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.task.UpdateUserInfoTask;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;

/**
 * Edits the passenger's nickname (UpdateUserInfoTask, fromActivity 1).
 */
public class MyNicknameActivity extends Activity implements Constant, Handler.Callback, View.OnClickListener {
	private MyApp myApp;
	private Handler handler;
	private EditText nicknameEdit;

	public Handler getHandler() {
		return handler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_nickname);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		nicknameEdit = (EditText) findViewById(R.id.nicknameEdit);
		nicknameEdit.setText(myApp.getCurPassenger().getName());
		findViewById(R.id.backLayout).setOnClickListener(this);
		findViewById(R.id.saveBtn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Trimmed, so a name made only of spaces counts as empty and is not sent.
		String name = nicknameEdit.getText().toString().trim();
		if (v.getId() == R.id.backLayout)
			finish();
		else if (name.length() == 0)
			myApp.displayToast(getString(R.string.acc_enter_nickname));
		else
			new Thread(new UpdateUserInfoTask(this, name, null, 1)).start();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 30006: // the task wrote the name to the current passenger
			myApp.displayToast(getString(R.string.acc_saved));
			finish();
			break;
		case 10000:
			myApp.displayToast(SMresultEnum.getMsg(10000));
			break;
		default:
			myApp.displayToast(USresultEnum.getMsg(msg.what));
			break;
		}
		// True tells the Handler the message is consumed, so the Handler's own handleMessage is
		// skipped.
		return true;
	}
}
