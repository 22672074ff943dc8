/*
 * Runs in the background to create a socket ThreadManager and to track whether the app is in the
 * foreground. onCreate builds the manager on a separate thread from the socket_host and
 * socket_port resources and stores it in a static field that getSocketThreadManager exposes. The
 * first start command launches a polling thread that writes the result to setBackground once a
 * second. Later start commands return at once. onDestroy sets the stop flag and stops and clears
 * the socket manager.
 */
package com.ralveren.taxi.passenger.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;
import com.wanxie.android.socket.ThreadManager;

import java.util.List;

public class ServiceBdLocation extends Service implements Constant{
	MyApp myApp;
	
	/**
	 * Static, so it can be read without the service instance. It is null until the creation thread
	 * finishes and again after stopSocket.
	 */
	public static ThreadManager socketThreadManager;
	/**
	 * volatile so the polling thread sees the true written by onDestroy; the loop notices it
	 * within about a second.
	 */
	private volatile boolean isStop = false;

	public static ThreadManager getSocketThreadManager() {
		return socketThreadManager;
	}

	public void setSocketThreadManager(ThreadManager socketThreadManager) {
		ServiceBdLocation.socketThreadManager = socketThreadManager;
	}

	private static final String TAG = "ServiceBdLocation";
	
	private ActivityManager activityManager;
	private String packageName;
	
	@Override
	public void onCreate() {
		myApp = (MyApp)getApplication();
		
		new Thread(){
			@Override
			public void run() {
				// Integer.parseInt throws NumberFormatException if the port resource is not
				// numeric, which ends this thread and leaves the field null.
				setSocketThreadManager(new ThreadManager(getString(R.string.socket_host), Integer.parseInt(getString(R.string.socket_port))));
			};
		}.start();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "-----------------ServiceBdLocation  onStartCommand()");
		
		// A non-null activityManager marks that polling has started, so repeated start commands
		// never launch a second polling thread.
		if (activityManager != null) // already polling
			return START_STICKY;
		activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// 本应用的包名
		packageName = getPackageName();
	
		System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
		// 每秒检查一次应用是否在前台
		new Thread(){
			@Override
			public void run() {
				try {
					while (isStop == false) {
						// Sleeping before the check means the first background flag is written
						// about one second after the start.
						Thread.sleep(1000);
						
						if (isAppOnForeground()) {
							myApp.setBackground(false);
						} else {
							myApp.setBackground(true);
						}
					}
				} catch (Exception e) {
					// Any exception, including an interrupt during sleep, ends polling for good.
					e.printStackTrace();
				}
			}
		}.start();
		
		return START_STICKY;  // 设置为  START_STICKY  被系统杀死后还会重启
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		isStop = true;
		stopSocket();
	}
	
	// 通过包名判断应用是否在前台执行
	public boolean isAppOnForeground() {
		boolean isOnForeground = false;
		
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		
		// With no process list, the app is reported as not in the foreground.
		if (appProcesses == null) {
			return isOnForeground;
		}
		
		// Matching is by process name equal to the package name, so a component running in a
		// differently named process is not counted.
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// 应用程序处于前台执行状态
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				isOnForeground = true;
				break;
			}
		}
		
		return isOnForeground;
	}
	
	private void stopSocket() {
		Log.d(TAG, "-----------------ServiceBdLocation stopSocket");
		if (socketThreadManager != null) {
			// Cleared after stopping so that getSocketThreadManager returns null from then on.
			socketThreadManager.stop();
			socketThreadManager = null;
		} else {
			Log.d(TAG, "-----------------ServiceBdLocation socketThreadManager is null");
		}
	}
	
	
}
