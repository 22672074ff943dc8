/*
 * Loads a fixed news page from the API host into a WebView with JavaScript enabled, and shows a
 * progress dialog that the WebViewClient dismisses when the page finishes. The back key first
 * steps back through the WebView history and closes the activity only when there is none. The
 * activity owns a Handler, exposed through getHandler, whose callback handles no message codes.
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;

public class HelpActivity extends Activity implements Constant, Handler.Callback {
	private LinearLayout backLayout;
	private TextView tvTitle;
	private MyApp myApp;
	private WebView web;// 浏览器对象
	private Handler handler;
	ProgressDialog dialog = null;

	public Handler getHandler() {
		return handler;
	}

	@Override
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
		tvTitle.setText("消息中心");
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		web = (WebView) findViewById(R.id.web);
	}

	private void setListeners() {
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				HelpActivity.this.finish();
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

		default:
			break;
		}
		return false;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setWebView() {
		web.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs for each finished page, and the dialog field is never cleared, so later
				// navigations dismiss the same dialog again.
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
		
		WebSettings settings = web.getSettings();
		settings.setJavaScriptEnabled(true);
		String urlPath = getResources().getString(R.string.api_http_url);
		// The page is always the news entry with id 10 under the configured API URL.
		urlPath += "/taxi_passenger/newsShow.faces?newsId=" + 10;
		System.out.println("urlPath:" + urlPath);
		loadUrl(urlPath);
	}

	/**
	 * 加载Url指定的网页
	 */
	public void loadUrl(String url) {
		// The dialog is shown only if the WebView exists. It opens right after the load starts and
		// stays until onPageFinished.
		if (this.web != null) {
			this.web.loadUrl(url);
			dialog = ProgressDialog.show(HelpActivity.this, null,
					"\u04b3\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0423\ufffd\ufffd\ufffd\ufffd\u053a\ufffd..");
		}
	}

	/**
	 * 响应后退键按下事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// The back key is consumed so onBackKey decides between web history and finishing. Other
		// keys return false without calling the default handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackKey();
			result = true;
		}
		return result;
	}

	/**
	 * 返回或关闭当前Activity
	 */
	public void onBackKey() {
		if (this.web.canGoBack() == true) {
			this.web.goBack();// 后退网页
		} else {
			finish();// 关闭Activity
		}
	}
}
