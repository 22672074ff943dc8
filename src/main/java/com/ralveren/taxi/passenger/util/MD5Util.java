/*
 * Builds a request key by hashing the phone number followed by the given key. A null key hashes
 * the phone number alone.
 */
package com.ralveren.taxi.passenger.util;

public class MD5Util {

	/** The request key: MD5 of the phone number followed by the app's key. */
	public static String getParamsMd5(String phoneNum, String md5Key) {
		return MD5.makeMD5Str(phoneNum + (md5Key == null ? "" : md5Key));
	}
}
