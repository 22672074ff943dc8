/*
 * Shows the driver_cancel_order layout as a plain screen; findView and setListen are called from
 * onCreate but have empty bodies, so no views are bound and no listeners are set.
 */
package com.ralveren.taxi.passenger.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;

/**
 * Description：回到前台
 */
public class BackgroudToBeforeActivity extends Activity implements Constant {

	private MyApp myApp;
	private LinearLayout iseeLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.driver_cancel_order);
		myApp = (MyApp) getApplication();
        findView();
		setListen();
	}

	public void findView() {
         
	}
	
	public void setListen() {
		
	}
}
