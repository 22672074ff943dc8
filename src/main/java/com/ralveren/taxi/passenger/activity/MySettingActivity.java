/*
 * Settings screen: a checkbox that reads and writes the app's sound switch through myApp, plus
 * rows that open the offline-map, stored-driver and about screens. The handler has no messages to
 * act on, and handleMessage always returns false.
 */
package com.ralveren.taxi.passenger.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;

/**
 * 设置: 提示音开关, 离线地图, 收藏的司机, 关于
 */
public class MySettingActivity extends Activity implements Handler.Callback, Constant {
	private MyApp myApp;
	private Handler handler;

	public Handler getHandler() {
		return handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_setting);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		((TextView) findViewById(R.id.title)).setText(R.string.settings);
		CheckBox soundCheck = (CheckBox) findViewById(R.id.soundCheck);
		// Set before the listener is attached, so loading the saved value does not write it back.
		soundCheck.setChecked(myApp.getSoundOnOff());
		soundCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				// Saved on every toggle, with no confirmation step.
				myApp.setSoundOnOff(isChecked);
			}
		});
		findViewById(R.id.backLayout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		open(R.id.offlineMapLayout, DownloadCityActivity.class);
		open(R.id.collectLayout, ActivityCollectList.class);
		open(R.id.aboutLayout, ActivityAbout.class);
	}

	/**
	 * Captures the target class so each row's click listener starts its own screen.
	 */
	private void open(int id, final Class<?> screen) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MySettingActivity.this, screen));
			}
		});
	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}
}
