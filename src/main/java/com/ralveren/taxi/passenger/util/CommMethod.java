/*
 * Static helpers for checking input, formatting money and dates, and measuring distance. Each call
 * builds its own formatter, so no formatter is shared between threads.
 */
package com.ralveren.taxi.passenger.util;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Common text, money, date and distance helpers.
 */
public class CommMethod {

	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** A positive amount with at most two decimals, e.g. "12", "12.5", "0.35". */
	public static boolean isMoney(String s) {
		// "0" and "12.50" pass; "-1", ".5" and "12.345" do not.
		return s != null && s.matches("\\d+(\\.\\d{1,2})?");
	}

	/** Pattern null or "" means two decimals. */
	public static String convertMoneyString(double v, String pattern) {
		return format(v, isEmpty(pattern) ? "0.00" : pattern);
	}

	/** At most one decimal, e.g. 12.0 → "12", 12.56 → "12.6". */
	public static String convertMoney1StringCN(double v) {
		return format(v, "0.#");
	}

	/** Exactly one decimal, e.g. 23.456 → "23.5". */
	public static String convertNumber2StringDecimal1(double v) {
		return format(v, "0.0");
	}

	private static String format(double v, String pattern) {
		DecimalFormat f = new DecimalFormat(pattern);
		// Rounds half up: for example, 12.25 with "0.#" gives "12.3". The decimal separator
		// follows the default locale.
		f.setRoundingMode(RoundingMode.HALF_UP);
		return f.format(v);
	}

	/** null when s does not match the pattern. */
	public static Date convertStrToDate(String s, String pattern) {
		try {
			return new SimpleDateFormat(pattern).parse(s);
		} catch (ParseException e) {
			return null;
		}
	}

	public static String formatDate(Date d, String pattern) {
		return new SimpleDateFormat(pattern).format(d);
	}

	/** "今天 HH:mm", "明天 HH:mm", "后天 HH:mm", or "M月d日 HH:mm". */
	public static String getDateStr(Date d) {
		Calendar day = Calendar.getInstance();
		day.setTime(d);
		Calendar today = Calendar.getInstance();
		// Both dates are cut to midnight, and the gap is rounded rather than truncated, so a 23-
		// or 25-hour day across a clock change still counts as one day. For example, two days
		// ahead at 09:30 gives diff 2 and "后天 09:30". Past days, and days three or more ahead,
		// fall through to the month-day form.
		long diff = Math.round((startOfDay(day) - startOfDay(today)) / 86400000.0);
		String time = formatDate(d, "HH:mm");
		if (diff == 0)
			return "今天 " + time;
		if (diff == 1)
			return "明天 " + time;
		if (diff == 2)
			return "后天 " + time;
		return formatDate(d, "M月d日 ") + time;
	}

	private static long startOfDay(Calendar c) {
		Calendar d = (Calendar) c.clone();
		d.set(Calendar.HOUR_OF_DAY, 0);
		d.set(Calendar.MINUTE, 0);
		d.set(Calendar.SECOND, 0);
		d.set(Calendar.MILLISECOND, 0);
		return d.getTimeInMillis();
	}

	/** Whole hours from now until dateStr ("yyyy-MM-dd HH:mm[:ss]"); negative when it is past, 0 when unreadable. */
	public static int getHourFromNow(String dateStr) {
		// Parsing stops after the minutes, so trailing seconds are ignored. The division truncates
		// toward zero: 90 minutes ahead gives 1, and 30 minutes past gives 0.
		Date d = dateStr == null ? null : convertStrToDate(dateStr, "yyyy-MM-dd HH:mm");
		return d == null ? 0 : (int) ((d.getTime() - System.currentTimeMillis()) / 3600000L);
	}

	/** Great-circle distance in metres. */
	public static double getShortDistance(double lng1, double lat1, double lng2, double lat2) {
		double a = Math.toRadians(lat1), b = Math.toRadians(lat2);
		double h = Math.pow(Math.sin((b - a) / 2), 2)
				+ Math.cos(a) * Math.cos(b) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		// Haversine formula on a sphere with the WGS-84 equatorial radius. Two points one degree
		// of latitude apart on the same meridian give about 111,319 m.
		return 2 * 6378137.0 * Math.asin(Math.sqrt(h));
	}
}
