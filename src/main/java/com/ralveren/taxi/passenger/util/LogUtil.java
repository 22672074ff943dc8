/*
 * Builds Android log tags from a class name. For example, TAXI_ plus a 20-letter name is 25
 * characters and is cut to 23.
 */
package com.ralveren.taxi.passenger.util;

public class LogUtil {

	/** Log tags are at most 23 characters. */
	public static String makeLogTag(Class<?> cls) {
		String tag = "TAXI_" + cls.getSimpleName();
		return tag.length() > 23 ? tag.substring(0, 23) : tag;
	}
}
