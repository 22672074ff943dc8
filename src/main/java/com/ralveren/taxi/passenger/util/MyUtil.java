package com.ralveren.taxi.passenger.util;

/**
 * Masking of driver data and user type codes.
 */
public class MyUtil {

	/** Keeps the first two and the last two characters: "京A12345" → "京A***45". */
	public static String shieldCarNumber(String carCode) {
		if (carCode == null || carCode.length() < 5)
			return carCode == null ? "" : carCode;
		return carCode.substring(0, 2) + "***" + carCode.substring(carCode.length() - 2);
	}

	/** Keeps the family name: "张三丰" → "张**". */
	public static String shieldName(String name) {
		if (name == null || name.length() < 2)
			return name == null ? "" : name;
		return name.charAt(0) + "**".substring(0, Math.min(2, name.length() - 1));
	}

	/** Gender code "1" is male. */
	public static boolean isMale(String type) {
		return "1".equals(type);
	}

	public static String reverseTypeToTxtFromCode(String type) {
		return isMale(type) ? "男" : "女";
	}

	/** The character after the phone in a chat JID: "p" passenger → "1", "d" driver → "2". */
	public static String getUserType(String oneCharFromJid) {
		return "d".equals(oneCharFromJid) ? "2" : "1";
	}
}
