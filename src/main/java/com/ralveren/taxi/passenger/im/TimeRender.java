package com.ralveren.taxi.passenger.im;

import android.text.format.Time;

public class TimeRender {
	public static String getDate(String format) {
		Time time = new Time();
		time.setToNow();
		return time.format(format);
	}
	
	public static String getDate() {
		return getDate("%H:%M:%S");
	}
	
	public static String getDate(Time t) {
		return t.format("%H:%M:%S");
	}
	
	/**
	 * A null or non-numeric strLongTime makes parseLong throw NumberFormatException.
	 */
	public static String formatDate(String strLongTime) {
		Time time = new Time();
		time.set(Long.parseLong(strLongTime));
		
		Time t = new Time();
		t.setToNow();
		
		// Only day-of-year is compared and the year is ignored. From 31 Dec to 1 Jan the
		// difference is 364, so it falls through to the last branch.
		if ((time.yearDay - t.yearDay) == 0) {
			return time.format("\ufffd\ufffd\ufffd\ufffd %H:%M");
		} else if((time.yearDay - t.yearDay) == -1) {
			return time.format("\ufffd\ufffd\ufffd\ufffd %H:%M");
		} else if ((time.yearDay - t.yearDay) == -2) {
			return time.format("\u01f0\ufffd\ufffd %H:%M");
		} else if ((time.yearDay - t.yearDay) == 1) {
			return time.format("\ufffd\ufffd\ufffd\ufffd %H:%M");
		} else if ((time.yearDay - t.yearDay) == 2) {
			return time.format("\ufffd\ufffd\ufffd\ufffd %H:%M");
		} else {
			return time.format("%m\ufffd\ufffd%d\ufffd\ufffd %H:%M");
		}
	}
}
