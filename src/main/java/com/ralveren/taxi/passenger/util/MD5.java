/*
 * Hashes text or bytes with MessageDigest MD5 into a 32-character lower-case hex string. MyApp
 * uses it to check downloaded update files.
 */
package com.ralveren.taxi.passenger.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	/** Lower-case hex MD5 of the UTF-8 text. */
	public static String makeMD5Str(String plain) {
		return md5(plain.getBytes(StandardCharsets.UTF_8));
	}

	public static String md5(byte[] data) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data))
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
