/*
 * Shows a waiting screen while a car call is outstanding, counting seconds up on screen until a
 * limit is reached. A java.util.Timer fires the task on its own thread, and the task hands each
 * tick to the UI thread through runOnUiThread, so the counter and its TextView are touched only
 * there. Tapping the cancel layout returns RESULT_OK with returnResult set to "cancel". Messages
 * sent to the handler from getHandler with codes 701, 702, 703, 705, 706 or 707 finish the screen
 * with that code as the result.
 */
package com.ralveren.taxi.passenger.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.entity.Driver;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;

import java.util.Timer;
import java.util.TimerTask;

public class AppointReserveCallOrderActivity extends Activity implements
		Constant, Handler.Callback {

	LinearLayout pointCarLayout;
	TextView tvTitle;//订单状态显示
	TextView timeWait;//等待时间
	TextView distinceTv;//距离
	TextView carCodeTv;//车牌号
	TextView carStatusTv;//车状态
	TextView carAddressTv;//车位置
	LinearLayout cancelPointCarLayout;

	private MyApp myApp;
	private Handler handler;
	private int intBackCount;
	Thread thread;
	Driver car;
	Timer timer = new Timer();
	boolean isRunning = false;

	
	/**
	 * Seconds elapsed since the first tick; changed only on the UI thread.
	 */
	private int timeFirst = 0;
	/**
	 * At one tick per second, 180 is three minutes; the equality test means the limit toast is
	 * shown once.
	 */
	private int LIMIT_COUNT = 180;//指定呼叫时间
	// 从计时开始，每1000毫秒执行任务task的run方法，然后等待1000毫秒时间执行task的run方法
	TimerTask task = new TimerTask() {
		public void run() {
			runOnUiThread(new Runnable() {
				 @Override
				public void run() {					
					// isRunning is set true in onCreate and false at the limit; after that, ticks
					// still arrive but change nothing.
					if (isRunning) {
						timeFirst++;
						Log.d("TAXI_PASSENGER", "timeFirst==" + timeFirst);
						timeWait.setText(timeFirst+"");
						if(timeFirst==LIMIT_COUNT){
							myApp.displayToast("\ufffd\ufffd\ufffd\ufffd\u00fb\ufffd\ufffd\u02fe\ufffd\ufffd\u04e6\ufffd\ufffd");
							isRunning = false;
						}
					}
					
				}
			 });
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appoint_reserve_call_order);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		findView();
		setListen();
		// First tick after 1000 ms, then every 1000 ms; each tick posts to the UI thread, so it
		// runs after onCreate has set isRunning.
		timer.schedule(task, 1 * 1000, 1 * 1000);
		isRunning = true;
	}

	public void findView() {
		TextView tv=(TextView) findViewById(R.id.noticeTv);
		tv.getPaint().setFakeBoldText(true);
		timeWait=(TextView) findViewById(R.id.timeWait);
		
		cancelPointCarLayout = (LinearLayout) findViewById(R.id.cancelPointCarLayout);

	}

	public void setListen() {
		cancelPointCarLayout.setOnClickListener(new View.OnClickListener() {//取消呼叫
			@Override
			public void onClick(View arg0) {			
				setResult(RESULT_OK, new Intent().putExtra("returnResult", "cancel"));
				finish();
			}
		});
	}
	
	public Handler getHandler() {
        return handler;
    }

	/**
	 * Each handled code goes straight to setResult before finishing; any other value, 704
	 * included, is ignored. Returning false lets the Handler's own handleMessage run as well.
	 */
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		
		case 701:
           
           setResult(701);
           finish();
           break;
           
		case 702:
        	   
	           setResult(702);
	           finish();
	           break;
	           
		case 703:
     	   
	           setResult(703);
	           finish();
	           break;
				
		case 705:
			
			   setResult(705);
		       finish();
		       break;
		
		case 706:

		       setResult(706);
	           finish();
	           break;
				
	    case 707:
	    		
		       setResult(707);
		       finish();
		       break;
		
		}	
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the timer thread so that no later tick reaches the destroyed screen.
		timer.cancel();
	}
}
