/*
 * Handles an alarm broadcast by calling NotificationAlert, passing the intent's alarm_content text
 * to displayAlertDialog, and then cancelling the alert for the reservation id.
 */
package com.ralveren.taxi.passenger.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;

public class ReceiverAlarm extends BroadcastReceiver implements Constant {
	MyApp myApp;

	@Override
	public void onReceive(Context context, Intent intent) {
		myApp = (MyApp) context.getApplicationContext();
		
		myApp.NotificationAlert();
		String alarmContent = intent.getStringExtra("alarm_content");
		int alarmReservationId = intent.getIntExtra("alarm_reservation_id", 0);
		
		myApp.displayAlertDialog(alarmContent);
		
		// 0 is the default when the extra is absent, so no cancel is attempted then.
		if (alarmReservationId != 0) {
			myApp.cancelAlert(alarmReservationId);
		}
	}
}
