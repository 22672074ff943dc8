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
		
		Time now = new Time();
		now.setToNow();
		
		// Days are counted between the calendar dates, year included, so a date of another year
		// falls through to the last branch unless it is within two days of today.
		int days = Time.getJulianDay(time.toMillis(false), time.gmtoff) - Time.getJulianDay(now.toMillis(false), now.gmtoff);
		if (days == 0) {
			return time.format("\ufffd\ufffd\ufffd\ufffd %H:%M");
		} else if(days == -1) {
			return time.format("\ufffd\ufffd\ufffd\ufffd %H:%M");
		} else if (days == -2) {
			return time.format("\u01f0\ufffd\ufffd %H:%M");
		} else if (days == 1) {
			return time.format("\ufffd\ufffd\ufffd\ufffd %H:%M");
		} else if (days == 2) {
			return time.format("\ufffd\ufffd\ufffd\ufffd %H:%M");
		} else {
			return time.format("%m\ufffd\ufffd%d\ufffd\ufffd %H:%M");
		}
	}
}
