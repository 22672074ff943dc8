/*
 * Shows a balance help page in a WebView with JavaScript enabled, loading the URL held in a string
 * resource. loadUrl opens a modal progress dialog, and the WebViewClient dismisses it when a page
 * finishes loading. The back key first walks back through the WebView history and finishes the
 * screen only when there is no page left to return to.
 */
package com.ralveren.taxi.passenger.activity;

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
 * Description：余额说明
 */
public class BalanceIntroductionsActivity extends Activity implements Constant,
		Handler.Callback {

	private LinearLayout backLayout;
	private TextView tvTitle;
	private MyApp myApp;
	private Handler handler;
	private WebView web;
	ProgressDialog dialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.balance_introductions);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		findViews();
		setListeners();
		setWebView();
	}

	/**
	 * 查找视图
	 */
	private void findViews() {
		tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText(getResources().getString(
				R.string.balance_introductions_title));
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		web = (WebView) findViewById(R.id.web);
	}

	/**
	 * 监听器
	 */
	private void setListeners() {
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}

	@Override
	public boolean handleMessage(Message msg) {

		switch (msg.what) {

		}
		return false;
	}

	/**
	 * 设置Web参数
	 */
	private void setWebView() {
		// A custom client keeps link clicks inside this WebView and provides the page-finished
		// hook that closes the progress dialog.
		web.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// dialog starts out null and is set only by loadUrl.
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});

		web.getSettings().setJavaScriptEnabled(true);
		loadUrl(getResources().getString(R.string.balance_introductions_url));
	}

	/**
	 * 加载链接
	 */
	public void loadUrl(String url) {
		// web is null until findViews has run, so an earlier call does nothing.
		if (web != null) {
			web.loadUrl(url);
			// The dialog is shown right after the load starts; onPageFinished runs later on the UI
			// thread, so by then dialog is already assigned.
			dialog = ProgressDialog.show(this, null, "\u04b3\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0423\ufffd\ufffd\ufffd\ufffd\u053a\ufffd..");
		}
	}

	/**
	 * 返回键处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every back press is consumed here. Other keys return false without calling super, so
		// Activity's default key handling is skipped for them.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackKey();
			return true;
		}
		return false;
	}

	public void onBackKey() {
		// For example, after following one link, the first back press returns to the help page and
		// the second finishes the screen.
		if (web.canGoBack()) {
			web.goBack();
		} else {
			finish();
		}
	}
}
