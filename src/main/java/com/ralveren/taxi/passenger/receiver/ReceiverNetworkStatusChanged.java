/*
 * Reacts to connectivity broadcasts using a count of not-available events kept on the application
 * object. When the network is back after at least one loss, a running ServiceIm is stopped and
 * started again. Each loss raises the count, and a hint is shown only for the first loss in a row
 * and only while this package owns the top activity.
 */
package com.ralveren.taxi.passenger.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.im.ServiceIm;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;

import java.util.List;

public class ReceiverNetworkStatusChanged extends BroadcastReceiver  implements Constant {
	MyApp myApp;

	@Override
	public void onReceive(Context context, Intent intent) {
		myApp = (MyApp) context.getApplicationContext();

		if (myApp.isNetworkAvailable()) { // 网络可用
			if (myApp.getReceivedNetworkNotAvailableCount() > 0) { // 之前收到过无网络
				if (myApp.isServiceRunning(ServiceIm.class.getName())) {
					Intent serviceIntent = new Intent(context, ServiceIm.class);
					System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\ucce3 \ufffd\ufffd\ufffd\ufffdim");
					// Stopping first lets the service be created anew; a plain startService on a
					// running service would only deliver another start command.
					context.stopService(serviceIntent);
					context.startService(serviceIntent);
				}
			}
			
			// Reset on every available event, so the next loss counts as the first again.
			myApp.setReceivedNetworkNotAvailableCount(0);
		} else { // 网络不可用
			myApp.setReceivedNetworkNotAvailableCount(myApp
					.getReceivedNetworkNotAvailableCount() + 1);
			
			// 在第一次无网络时  如果在app前台 则提醒
			ActivityManager am = (ActivityManager) myApp.getSystemService(Context.ACTIVITY_SERVICE);  
			// A limit of 1 returns at most the top task.
			List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(1); 
			// With no running task (or no top activity) there is no screen to alert over.
			ComponentName cn = taskInfoList.isEmpty() ? null : taskInfoList.get(0).topActivity;
			if (cn != null && cn.getPackageName().equals(myApp.getPackageName())) {
				// A count of 1 means the first loss since the network was last available; three
				// losses in a row show the hint only once.
				if (myApp.getReceivedNetworkNotAvailableCount() == 1) { // 第一次提醒
					myApp.displayAlertDialog(myApp.getResources().getString(R.string.network_not_available_hint));
				}
			}
		}
	}
}
