/*
 * Shared test plumbing: it starts the local dispatch server on port 18089 (the port in BASE) and
 * sends plain GETs to it. It also registers and logs in fresh passengers and reads screen text.
 * until is how every test waits: it runs the main looper, where background requests post their
 * results, until a condition holds or 15 s pass.
 */
package com.ralveren.taxi.passenger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ralveren.taxi.passenger.entity.Passenger;
import com.ralveren.taxi.passenger.util.MyApp;

import dispatch.DispatchServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** What the tests share: the dispatch stand-in on the app's port, its commands, and waiting for background work. */
public final class Stage {
	/**
	 * Must match the port that server starts on.
	 */
	public static final String BASE = "http://127.0.0.1:18089";
	/**
	 * Counter for newPhone; it is static, so it keeps growing across the tests of one run.
	 */
	private static int phones;

	private Stage() {
	}

	public static void server() {
		DispatchServer.start(18089);
	}

	/** A phone number no other test of this run has used. */
	public static String newPhone() {
		// Seconds mod 100000, times 1000, plus the counter mod 1000. For example, 12345 s and a
		// count of 1 give 12345001, so "13912345001"; the largest sum, 99999999, still fits eight
		// digits.
		return "139" + String.format("%08d", (System.currentTimeMillis() / 1000 % 100000) * 1000 + ++phones % 1000);
	}

	/** GET on the stand-in, e.g. a driver command "/driver?step=accept&orderId=1". */
	public static String get(String path) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
			c.setConnectTimeout(5000);
			c.setReadTimeout(20000);
			// Bodies of error replies are returned too, so callers can inspect the text of a
			// failed command.
			InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
			try (in) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
			}
		} catch (Exception e) {
			// Any network failure fails the test, so callers need no throws clause.
			throw new AssertionError(e);
		}
	}

	/** Registers a new passenger at the stand-in and logs the app in as that passenger. */
	public static Passenger loggedIn(MyApp app) {
		return loggedIn(app, "123456");
	}

	/** The same with this password, which may hold characters such as & or + that a URL must encode. */
	public static Passenger loggedIn(MyApp app, String password) {
		String json = register(newPhone(), password);
		try {
			app.SetCurPassenger(new Passenger(new JSONObject(json)));
		} catch (Exception e) {
			// A reply that fails to parse puts its own text in the error.
			throw new AssertionError(json, e);
		}
		// Returns whatever the app now holds as its current passenger.
		return app.getCurPassenger();
	}

	/** Registers the phone at the stand-in with password 123456 (or the one given), as ActivityRegister does; returns the passenger's JSON. */
	public static String register(String phone) {
		return register(phone, "123456");
	}

	public static String register(String phone, String password) {
		get("/api/taxi_passenger/send_sms.faces?phoneNum=" + phone);
		// The SMS must be sent first. Its code is then read back from the server's /sms and passed
		// as verificationCode, with the password URL-encoded.
		return get("/api/taxi_passenger/registe_android.faces?phone_num=" + phone + "&password="
				+ URLEncoder.encode(password, StandardCharsets.UTF_8) + "&verificationCode=" + get("/sms?phone=" + phone));
	}

	/** The next screen the app started, which must be of class screen. */
	public static Intent next(Class<?> screen) {
		// Reads from the application's shadow, so starts from any screen count, and the intent is
		// consumed.
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	/** The text of the TextView with this id in the view, the screen or the dialog. */
	public static String text(View v, int id) {
		// Fails if the id is missing or its view is not a TextView.
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	public static String text(Dialog d, int id) {
		return text(d.getWindow().getDecorView(), id);
	}

	/** Runs the main looper until the condition holds; background tasks post their results to it. */
	public static void until(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Idle runs before each check, so even a condition that already holds costs one pass
			// of the looper.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			// The deadline is checked only after a failed check, 15 s from the start.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				// The short sleep lets background threads progress between passes.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
