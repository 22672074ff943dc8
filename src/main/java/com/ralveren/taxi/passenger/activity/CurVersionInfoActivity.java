/*
 * Displays the app's version information as a web page loaded from the API server's
 * versionInfo.html in a JavaScript-enabled WebView. A progress dialog is opened when loading
 * starts and dismissed when the page reports it has finished. The back key first steps back
 * through the WebView's history and closes the screen only when there is nothing left to go back
 * to.
 */
package com.ralveren.taxi.passenger.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;

/**
 * Title : 当前版本信息界面
 * 
 */

public class CurVersionInfoActivity extends Activity implements Constant, Handler.Callback {

	private LinearLayout backLayout;
	private TextView tvTitle;
	private Handler handler;
	private WebView web;
	private MyApp myApp;
	ProgressDialog dialog = null;

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cur_version_info);

		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		findViews();

		setListeners();

		setWebView();
	}

	private void findViews() {
		tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText(getResources().getString(R.string.cur_version_info_title));

		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		web = (WebView) findViewById(R.id.web);
	}

	private void setListeners() {
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@SuppressWarnings("unused")
	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// No message codes are handled; returning false leaves handling to the Handler itself.
		return false;
	}

	private void setWebView() {
		web.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// The null check covers a page finishing before loadUrl has created a dialog; the
				// dialog is not cleared, so a later finish just dismisses it again.
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
		web.getSettings().setJavaScriptEnabled(true);
		String urlPath = getResources().getString(R.string.api_http_url);
		urlPath += "/taxi_passenger/versionInfo.html";
		loadUrl(urlPath);
	}

	public void loadUrl(String url) {
		if (web != null) {
			web.loadUrl(url);
			// Each call opens a new dialog and overwrites the reference, so only the most recent
			// one is closed by onPageFinished.
			dialog = ProgressDialog.show(CurVersionInfoActivity.this, null, "页面加载中，请稍后..");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackKey();
			// Back is always consumed here so that onBackKey decides between web history and
			// finish(); other keys are reported as unhandled.
			return true;
		}
		return false;
	}

	public void onBackKey() {
		if (web.canGoBack()) {
			web.goBack();
		} else {
			finish();
		}
	}
}
