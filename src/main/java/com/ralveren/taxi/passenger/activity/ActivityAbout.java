/*
 * Shows the installed version name and lets the user open the current-version notes or check for a
 * newer version. The check runs GetSysInfoTask on a plain thread, and the task reaches this screen
 * through getHandler. handleMessage then runs on the main thread and either opens
 * NewVersionActivity or shows a toast. The handler is created in onCreate before any listener is
 * set, so it exists before the first tap.
 */
package com.ralveren.taxi.passenger.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.entity.Version;
import com.ralveren.taxi.passenger.task.GetSysInfoTask;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;

/**
 * 关于: 当前版本, 版本说明, 检查新版本
 */
public class ActivityAbout extends Activity implements Handler.Callback, Constant {
	private MyApp myApp;
	private Handler handler;
	/**
	 * Starts as an empty string, so a failed package lookup still leaves a usable value for the
	 * version label and for the comparison in handleMessage.
	 */
	private String versionName = "";

	public Handler getHandler() {
		return handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		((TextView) findViewById(R.id.title)).setText(R.string.about);
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.versionTxt)).setText(getString(R.string.mn_version, versionName));
		findViewById(R.id.backLayout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.curVersionLayout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(ActivityAbout.this, CurVersionInfoActivity.class));
			}
		});
		findViewById(R.id.newVersionLayout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!myApp.isNetworkAvailable()) {
					myApp.displayToast(getResources().getString(R.string.no_network));
				} else {
					// Each tap starts a new thread, so two quick taps give two requests and two
					// replies.
					new Thread(new GetSysInfoTask(ActivityAbout.this)).start();
				}
			}
		});
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 801:
			Version version = (Version) msg.obj;
			// Any difference counts as newer because this is string equality, not ordering. A
			// server "1.2" against an installed "1.3" still opens NewVersionActivity, and with an
			// empty versionName every non-null server version does.
			if (version != null && version.getVersionNo() != null && !version.getVersionNo().equals(versionName)) {
				Intent i = new Intent(this, NewVersionActivity.class);
				i.putExtra("version", version);
				startActivity(i);
			} else {
				myApp.displayToast(getString(R.string.mn_latest_version));
			}
			break;
		case 10000:
			myApp.displayToast(getString(R.string.mn_request_failed));
			break;
		}
		return false;
	}
}
