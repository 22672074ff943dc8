/*
 * Invite screen. It builds one text from the invite string (formatted with the current passenger's
 * phone number), the server base URL and the package path, and shows it. It then lets the
 * passenger send that same text to any app that accepts plain text. The result is set to RESULT_OK
 * on creation, so the caller always gets OK.
 */
package com.ralveren.taxi.passenger.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;

/**
 * 推荐有奖: 把邀请文字和安装包地址分享出去. 调用者以 BACK_NOTICE(50) 打开, 返回 RESULT_OK
 */
public class ShareInviteActivity extends Activity implements Handler.Callback, Constant {
	private MyApp myApp;
	private Handler handler;
	private String content;

	public Handler getHandler() {
		return handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_invite);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		// Set before anything else, so leaving by any route, including the back key, returns
		// RESULT_OK.
		setResult(RESULT_OK);
		((TextView) findViewById(R.id.title)).setText(R.string.invite);
		// The content field holds the shown text and is reused unchanged by the share button, so
		// what is shared always matches what is shown.
		content = getString(R.string.mn_invite_text, myApp.getCurPassenger().getPhoneNum())
				+ getResources().getString(R.string.api_http_url) + "/taxi_passenger/taxi_passenger_wanxie.apk";
		((TextView) findViewById(R.id.inviteText)).setText(content);
		findViewById(R.id.backLayout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.shareBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, content);
				// createChooser makes the app picker appear on every share instead of using a
				// remembered default app.
				startActivity(Intent.createChooser(intent, getString(R.string.share)));
			}
		});
	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}
}
