/*
 * Sends one form-encoded POST over HttpURLConnection and returns the reply body as text, turning
 * every failure into the string error.
 */
package com.ralveren.taxi.passenger.task;

import com.ralveren.taxi.passenger.util.StreamUtil;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpsUtil {

	/** POSTs the query as a form body; the trimmed reply, or "error" when there is none. */
	public static String sendHttpsReturnString(String httpsUrl, String query) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(httpsUrl).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(query.getBytes(StandardCharsets.UTF_8));
			}
			// A status other than 200, a 15-second connect or read timeout, or any exception all
			// give error. Callers therefore cannot tell a server reply of error apart from a
			// failure.
			if (conn.getResponseCode() != 200)
				return "error";
			return new String(StreamUtil.read(conn.getInputStream()), StandardCharsets.UTF_8).trim();
		} catch (Exception e) {
			e.printStackTrace();
			return "error";
		}
	}
}
