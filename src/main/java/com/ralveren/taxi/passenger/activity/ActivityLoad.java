/*
 * Splash screen: starts ServiceBdLocation, then after 1500 ms opens ActivityFirstInterface and
 * closes itself. The delay comes from a message posted to its own handler.
 */
package com.ralveren.taxi.passenger.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.service.ServiceBdLocation;
import com.ralveren.taxi.passenger.util.Constant;

/**
 * Launcher splash: starts the foreground watcher and opens the start screen.
 */
public class ActivityLoad extends Activity implements Constant, Handler.Callback {
	private Handler handler;

	public Handler getHandler() {
		return handler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_load);
		handler = new Handler(this);
		startService(new Intent(this, ServiceBdLocation.class));
		// The message only acts as a timer; handleMessage reacts to any message, not just what 1.
		handler.sendEmptyMessageDelayed(1, 1500);
	}

	@Override
	protected void onDestroy() {
		// Removing the pending message stops a splash that was closed early from still opening the
		// next screen.
		handler.removeMessages(1);
		super.onDestroy();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// handed on to HomeActivity, which asks for GPS when opened after the launch
		startActivity(new Intent(this, ActivityFirstInterface.class).putExtra("source_activity", ActivityLoad.class.getSimpleName()));
		// Finishing keeps the splash out of the back stack.
		finish();
		return true;
	}
}
