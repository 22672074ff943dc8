/*
 * Counts seconds and broadcasts the count once a second in the driver_come_time_long extra. The
 * first start command creates a Timer that fires at once and then every 1000 ms. Each tick sends
 * the current value before incrementing it, so the broadcasts carry 0, 1, 2 and so on. onDestroy
 * cancels both the task and the timer.
 */
package com.ralveren.taxi.passenger.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;

import java.util.Timer;
import java.util.TimerTask;

public class ServiceDriverComeTimeLong extends Service implements Constant {
	MyApp myApp;

	private Timer driverComeTimeLongTimer;
	private TimerTask driverComeTimeLongTimerTask;
	/**
	 * Seconds since the first start. It is never reset, and a repeated start command leaves the
	 * running timer alone, so the count goes on from the current value.
	 */
	private int intDriverComeTimeLong;

	@Override
	public void onCreate() {
		myApp = (MyApp) getApplication();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("TAXI_PASSENGER", "------------ServiceDriverComeTimeLong onStartCommand()");

		// A non-null timer marks that ticking has started, so a repeated start never schedules a
		// second task.
		if (driverComeTimeLongTimer != null) // already ticking
			return START_STICKY;
		driverComeTimeLongTimerTask = new TimerTask() {
			@Override
			public void run() {
				// 发送广播
				Intent intent = new Intent("com.ralveren.taxi.passenger.action.driver_come_time_long");
				intent.putExtra("driver_come_time_long", intDriverComeTimeLong);
				myApp.sendBroadcast(intent);

				// Runs on the Timer's own thread, not the main thread.
				intDriverComeTimeLong++;
			}
		};

		driverComeTimeLongTimer = new Timer();
		// This is fixed-delay scheduling, so a late tick pushes the later ones back and the count
		// can fall behind wall-clock seconds.
		driverComeTimeLongTimer.schedule(driverComeTimeLongTimerTask, 0, 1000);

		return START_STICKY; // 设置为 START_STICKY 被系统杀死后还会重启
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (driverComeTimeLongTimerTask != null) {
			driverComeTimeLongTimerTask.cancel();
			driverComeTimeLongTimerTask = null;
		}

		if (driverComeTimeLongTimer != null) {
			// Cancelling the Timer ends its background thread; after that, this Timer cannot
			// schedule new tasks.
			driverComeTimeLongTimer.cancel();
			driverComeTimeLongTimer = null;
		}
	}
}
