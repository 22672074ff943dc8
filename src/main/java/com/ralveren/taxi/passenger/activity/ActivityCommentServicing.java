/*
 * Lets the passenger pick a service level from a radio group and send it for the current driver.
 * onClick checks that there is a driver and a choice, writes the chosen button's text into the
 * shared Driver in MyApp, and then starts CommentServiceTask. The reply comes back through
 * getHandler, where 102 closes the screen with RESULT_OK.
 */
package com.ralveren.taxi.passenger.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.util.CommentServiceTask;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;

/**
 * Rates the driver of the current order A to D over the legacy socket (util.CommentServiceTask, which reads the
 * level from the driver); RESULT_OK once sent.
 */
public class ActivityCommentServicing extends Activity implements Constant, Handler.Callback, View.OnClickListener {
	private MyApp myApp;
	private Handler handler;
	private RadioGroup levelGroup;

	public Handler getHandler() {
		return handler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_servicing);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		levelGroup = (RadioGroup) findViewById(R.id.levelGroup);
		findViewById(R.id.backLayout).setOnClickListener(this);
		findViewById(R.id.submitBtn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// getCheckedRadioButtonId returns -1 when nothing is selected; the branch below turns that
		// into a toast.
		int checked = levelGroup.getCheckedRadioButtonId();
		if (v.getId() == R.id.backLayout) {
			finish();
		} else if (myApp.getDriver() == null) {
			myApp.displayToast(getString(R.string.lg_no_order));
		} else if (checked == -1) {
			myApp.displayToast(getString(R.string.lg_choose_level));
		} else {
			// The level must be written before the thread starts because the task reads it from
			// the driver. The stored value is the button's visible label text.
			myApp.getDriver().setCurrentServiceLevel(((RadioButton) findViewById(checked)).getText().toString());
			new Thread(new CommentServiceTask(this)).start();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 102) {
			myApp.displayToast(getString(R.string.lg_thanks));
			setResult(RESULT_OK);
			finish();
		} else { // 7001: no socket, or refused
			myApp.displayToast(getString(R.string.lg_failed));
		}
		return true;
	}
}
