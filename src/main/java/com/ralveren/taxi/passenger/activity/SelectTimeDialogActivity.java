/*
 * A date-and-time picker for a reservation. On submit it builds a Calendar from both pickers,
 * rejects any time not later than now with a toast, and otherwise returns the time formatted as
 * "yyyy-MM-dd HH:mm" in the reservetime extra. Cancel closes with the default RESULT_CANCELED.
 */
package com.ralveren.taxi.passenger.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.ralveren.taxi.passenger.R;
import com.ralveren.taxi.passenger.util.CommMethod;
import com.ralveren.taxi.passenger.util.Constant;
import com.ralveren.taxi.passenger.util.MyApp;

import java.util.Calendar;

/**
 * 选择预约时间: returns RESULT_OK with "reservetime" as "yyyy-MM-dd HH:mm", later than now.
 */
public class SelectTimeDialogActivity extends Activity implements Constant, Handler.Callback {
	private MyApp myApp;
	private Handler handler;

	public Handler getHandler() {
		return handler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_time_dialog);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		final DatePicker datePicker = (DatePicker) findViewById(R.id.datePicker);
		final TimePicker timePicker = (TimePicker) findViewById(R.id.timePicker);
		// 24-hour view, so getCurrentHour gives 0–23, which matches the HH in the result format.
		timePicker.setIs24HourView(true);
		findViewById(R.id.cancelBtn).setOnClickListener(v -> finish());
		findViewById(R.id.submitBtn).setOnClickListener(v -> {
			Calendar c = Calendar.getInstance();
			// DatePicker months are zero-based like Calendar's, so they pass through unchanged.
			// Seconds are set to 0, but milliseconds keep their value from now. For example,
			// choosing 14:05 at 14:05:30 gives a time at or before now, so it is rejected.
			c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
					timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
			// A time equal to now is rejected as well.
			if (c.getTimeInMillis() <= System.currentTimeMillis()) {
				myApp.displayToast("请选择晚于当前的时间");
				return;
			}
			Intent data = new Intent();
			data.putExtra("reservetime", CommMethod.formatDate(c.getTime(), "yyyy-MM-dd HH:mm"));
			setResult(RESULT_OK, data);
			finish();
		});
	}

	/**
	 * Nothing in this class sends to handler, so this only completes the Handler.Callback.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}
}
