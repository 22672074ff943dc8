/*
 * Dispatches order broadcasts by action. confirm_get_on opens ActivityConfirmGetOn. cancel sets
 * the app status to 1 and shows the driver-canceled hint. Any other action is ignored.
 */
package com.ralveren.taxi.passenger.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.activity.ActivityConfirmGetOn;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;

public class ReceiverOrder extends BroadcastReceiver implements Constant {
	MyApp myApp;

	@Override
	public void onReceive(Context context, Intent intent) {
		myApp = (MyApp) context.getApplicationContext();
		
		String action = intent.getAction();
		
		if (action.equals("com.ralveren.taxi.passenger.action.confirm_get_on")) { // 请确认上车
			dialog();
		} else if (action.equals("com.ralveren.taxi.passenger.action.cancel")) { // 司机取消订单
			myApp.setAppStatus(1);
			myApp.displayAlertDialog(myApp.getResources().getString(
					R.string.driver_canceled_order_hint));
		}
	}
	
	protected void dialog() {
		Intent intent = new Intent();
		intent.setClass(myApp.getBaseContext(), ActivityConfirmGetOn.class);
		// The activity is started from the application context rather than from an activity, which
		// requires FLAG_ACTIVITY_NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		myApp.startActivity(intent);
	}
}
