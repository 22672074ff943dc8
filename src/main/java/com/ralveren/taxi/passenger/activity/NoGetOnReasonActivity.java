/*
 * Lets the passenger pick one of four reason rows and confirm cancelling the order whose id
 * arrives in the intent under "orderId". Confirming shows a progress dialog and runs
 * CancelOrderTask on a worker thread. The result comes back in one of two ways: as handler
 * messages to handleMessage (the handler is exposed through getHandler), or as a
 * "cancel_order_no_driver" broadcast, which is received only between onResume and onPause. On
 * success the activity returns RESULT_OK with "returnResult" set to "cancel" and finishes.
 */
package com.ralveren.taxi.passenger.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.task.CancelOrderTask;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;

/**
 * 拒绝上车原因列表 activity
 *
 */
public class NoGetOnReasonActivity extends Activity implements Constant, Handler.Callback {

	private LinearLayout backLayout;
	private TextView tvTitle;
	private Button submitBtn, reason1Btn, reason2Btn, reason3Btn, reason4Btn;
	private MyApp myApp;
	private Handler handler;
	/**
	 * Gives other code the handler bound to this activity's callback, so messages sent to it are
	 * handled by handleMessage on the main thread.
	 */
	public Handler getHandler() {
		return handler;
	}
	private LinearLayout reason1Layout, reason2Layout, reason3Layout, reason4Layout;
	private String orderId; //取消的订单的ID
	private BroadcastReceiver receiver;
	/**
	 * Passed as-is to CancelOrderTask in submitCancel; each reason-row listener sets it to an
	 * empty string.
	 */
	private String reason = ""; //取消原因id
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.no_get_on_reason);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		findViews();
		setListeners();
		// The receiver has to exist before onResume registers it, and onCreate always runs before
		// onResume.
		initReceiver();
		
		orderId = getIntent().getStringExtra("orderId");
	}
	
	
	private void findViews() {
		tvTitle = (TextView)findViewById(R.id.title);
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		tvTitle.setText(getResources().getString(R.string.no_get_on_reason_title));
		submitBtn = (Button) findViewById(R.id.submitBtn);
		
		reason1Btn = (Button) findViewById(R.id.reason1Btn);
		reason2Btn = (Button) findViewById(R.id.reason2Btn);
		reason3Btn = (Button) findViewById(R.id.reason3Btn);
		reason4Btn = (Button) findViewById(R.id.reason4Btn);
		
		reason1Layout = (LinearLayout) findViewById(R.id.reason1Layout);
		reason2Layout = (LinearLayout) findViewById(R.id.reason2Layout);
		reason3Layout = (LinearLayout) findViewById(R.id.reason3Layout);
		reason4Layout = (LinearLayout) findViewById(R.id.reason4Layout);
		
	}
	
	private void setListeners() {
		backLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		// The four rows act as one choice: the tapped row's button gets the select drawable and
		// the other three get no_select.
		reason1Layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				reason = "";
				reason1Btn.setBackgroundResource(R.drawable.select);
				reason2Btn.setBackgroundResource(R.drawable.no_select);
				reason3Btn.setBackgroundResource(R.drawable.no_select);
				reason4Btn.setBackgroundResource(R.drawable.no_select);
			}
		});
		
		reason2Layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				reason = "";
				reason1Btn.setBackgroundResource(R.drawable.no_select);
				reason2Btn.setBackgroundResource(R.drawable.select);
				reason3Btn.setBackgroundResource(R.drawable.no_select);
				reason4Btn.setBackgroundResource(R.drawable.no_select);
			}
		});
		
		reason3Layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				reason = "";
				reason1Btn.setBackgroundResource(R.drawable.no_select);
				reason2Btn.setBackgroundResource(R.drawable.no_select);
				reason3Btn.setBackgroundResource(R.drawable.select);
				reason4Btn.setBackgroundResource(R.drawable.no_select);
			}
		});
		
		reason4Layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				reason = "";
				reason1Btn.setBackgroundResource(R.drawable.no_select);
				reason2Btn.setBackgroundResource(R.drawable.no_select);
				reason3Btn.setBackgroundResource(R.drawable.no_select);
				reason4Btn.setBackgroundResource(R.drawable.select);
			}
		});
		
		// Submitting only opens a confirmation dialog; the cancel task starts from that dialog's
		// confirm button.
		submitBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialogComfirm();
			}
		});
		
	}
	
	/**
	 * Holds the thread of the latest cancel task so that a new submit can interrupt one still
	 * running.
	 */
	Thread thread; 
	ProgressDialog dialog = null;
	/**
	 * The dialog can be dismissed with back; cancelling it only closes it and does not stop the
	 * task thread.
	 */
	protected void showProgressDialog(){
		dialog = ProgressDialog.show(NoGetOnReasonActivity.this, null, "正在提交，请稍后...");
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Clears the field, so later calls from handleMessage or the receiver do nothing.
	 */
	protected void closeProgressDialog(){
		if(dialog != null){
			dialog.dismiss();
			dialog = null;
		}
	}
	
	/**
	 * Returns the password hint unchanged; any other value becomes a fixed two-character string
	 * repeated once per input character, so a 3-character value yields 6 characters.
	 */
	protected String echoPassword(String value){
		String passwordHint = getResources().getString(R.string.password_hint);
		if(! value.equals(passwordHint)){
			String newStr = "";
			for(int i = 0; value != null && i < value.length(); i++){
				newStr += "\ufffd\ufffd";
			}
			value = newStr;
		}
		return value;
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	
	/**
	 * Every message first closes the progress dialog. Code 20006 has no break and so also shows
	 * the request-failed toast of 4003, and 1075 takes the success path.
	 */
	public boolean handleMessage(Message msg) {
		closeProgressDialog();
		switch(msg.what){
			case 20010:
				myApp.displayToast("登录失败。");
				break;
			case 20006:
				closeProgressDialog();
			case 4003:
				myApp.displayToast("请求失败，请稍后再试...");
				break;
			case 1075:
				successCancelToHome();
				break;
		}
		return false;
	}
	
	public void submitCancel(){
//		已生成订单取消订单
		showProgressDialog();
		// A still-running earlier task is interrupted before the new one starts.
		if(thread != null && thread.isAlive()){
			thread.interrupt();
		}
		thread = new Thread(new CancelOrderTask(this, reason, orderId, 1));
		thread.start();
	}
	
	

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the registration in onResume, so broadcasts sent while the activity is
		// paused are not received.
		unregisterReceiver(receiver);
	}
	
	@Override
	protected void onResume() {
		Log.d("TAXI_PASSENGER", "onResume");
		super.onResume();
		registerReceiver();
	}
	
	
	//广播接收
	private void initReceiver(){
		this.receiver = new BroadcastReceiver(){
			public void onReceive(Context arg0, Intent intent) {
				// Only a result of "00" leads to any action here.
				if(intent.getAction().equals("cancel_order_no_driver")){	//取消已生成的订单
					String result = intent.getStringExtra("result");
					if (result.equals("00")) {  //取消成功，返回首页
						String lastOrderId = myApp.getLastOrderId();
						// The app-wide last order id is cleared only when it refers to this same
						// order.
						if(lastOrderId != null && orderId.equals(lastOrderId)){
							myApp.setLastOrderId(null);
						}
						closeProgressDialog();
						successCancelToHome();
					}else if(result.equals("01")){
						
					}else if(result.equals("02")){
						
					}
				}
			}
		};
	}
	
	private void registerReceiver(){
		IntentFilter filter=new IntentFilter();
		filter.addAction("cancel_order_no_driver");
		registerReceiver(receiver, filter);
	}
	
	//取消成功时
	private void successCancelToHome(){
		// Tells the calling activity, through the result extra, that the order was cancelled.
		Intent data = new Intent();  
		data.putExtra("returnResult", "cancel");  
		setResult(Activity.RESULT_OK, data);  
		finish();
	}
	
	//确认取消订单
	private void showDialogComfirm(){
		// show() runs first so that the custom layout set on its window afterwards replaces the
		// default alert content.
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_comfirm_msg);
		LinearLayout cancelLayout = (LinearLayout)window.findViewById(R.id.cancelLayout);  //取消
		LinearLayout submitLayout = (LinearLayout)window.findViewById(R.id.submitLayout);  //确认取消订单
		cancelLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.cancel();
			}
		});
		submitLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The confirmation is dismissed before the progress dialog from submitCancel
				// appears.
				dlg.cancel();
				submitCancel();
				
			}
		});
		
	}
	
}
