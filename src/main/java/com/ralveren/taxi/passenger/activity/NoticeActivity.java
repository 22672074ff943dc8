/*
 * Shows the latest notice in a WebView. It records the current news id as the last one seen,
 * builds the page address from the api_http_url resource plus that id, and keeps a progress dialog
 * up until the page finishes loading. The back key steps back through the WebView history before
 * it closes the screen.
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
 * 最新公告 activity
 *
 */
public class NoticeActivity extends Activity implements Constant, Handler.Callback {

	private MyApp myApp;
	private Handler handler;
	private WebView web;
	private LinearLayout backLayout; //返回按钮
	private TextView tvTitle;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cur_version_info);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		findViews();
		setListeners();
		// Must run after findViews, because it uses the web view and the dialog field.
		setWebView();
	}
	
	private void findViews(){
		tvTitle = (TextView)findViewById(R.id.title);
		tvTitle.setText("通知");
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		web = (WebView)findViewById(R.id.web);
	}
	
	private void setListeners(){
		backLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void sendMsg(int flag){
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}
	
	
	public boolean handleMessage(Message msg) {
		return false;
	}
	
	
	ProgressDialog dialog = null;
	private void setWebView(){
		web.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {// 网页加载完毕时回调
				if(dialog != null){
					dialog.dismiss();
        		}
    		}
		});
		
		web.getSettings().setJavaScriptEnabled(true); //设置WebView属性,运行执行js脚本
		String lastNewIds = myApp.getLastNewsId();
		// The stored id must be numeric text; null or non-numeric text makes parseInt throw and
		// aborts setup.
		int lastNewsIdInt = Integer.parseInt(lastNewIds);
		int curNewsId = myApp.getNewIds();
		// Writes only on change, e.g. stored "5" with a current id of 7 becomes "7".
		if(lastNewsIdInt != curNewsId){
			myApp.setLastNewsId((curNewsId + ""));
		}
		
		// For id 7 this gives the api_http_url value followed by
		// "/taxi_passenger/newsShow.faces?newsId=7".
		String urlPath = getResources().getString(R.string.api_http_url)
				+"/taxi_passenger/newsShow.faces?newsId="+curNewsId;
		System.out.println("urlPath:" + urlPath);
		loadUrl(urlPath);
	}
	
	//加载网页
	public void loadUrl(String url){
		if(web != null){
			web.loadUrl(url);
			// Each call replaces the dialog field, which onPageFinished later dismisses.
			dialog = ProgressDialog.show(NoticeActivity.this, null, "页面加载中，请稍后..");
		}
	}
	
	/**
	 * Back is always consumed here and handled by onBackKey; other keys return false.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackKey();
			return true;
		}
		return false;
	}
	
	/**
	 * 回退键操作
	 */
	public void onBackKey(){
		// The web view's own history is used up first, and the activity finishes only when there
		// is no earlier page.
		if(web.canGoBack()){
			web.goBack();
		}else{
			finish();
		}
	}
	
	
	
}
