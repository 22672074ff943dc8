/*
 * Drives the launch path under Robolectric. The splash activity must start the location service at
 * once and, after two seconds of main-looper time, hand an intent to the start screen. That intent
 * then builds the start screen, whose shown texts are gathered by a recursive walk of the view
 * tree and printed. Its decor view is then drawn into a bitmap and written out as a PNG. Native
 * graphics mode lets the draw call render real pixels.
 */
package com.ralveren.taxi.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralveren.taxi.passenger.activity.ActivityFirstInterface;
import com.ralveren.taxi.passenger.activity.ActivityLoad;
import com.ralveren.taxi.passenger.service.ServiceBdLocation;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;



/** The README's start: the launcher opens the start screen, whose texts are printed and whose picture is saved. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

	@Test
	public void launcherOpensStartScreen() throws Exception {
		Stage.server();
		Robolectric.buildActivity(ActivityLoad.class).setup();
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// getNextStartedService consumes the recorded start, so the service is checked here,
		// before anything else is read from the shadow application.
		assertEquals(ServiceBdLocation.class.getName(), app.getNextStartedService().getComponent().getClassName());
		// The main looper is paused, so the splash's delayed step runs only when looper time is
		// advanced; without this idle, getNextStartedActivity would find no start screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = app.getNextStartedActivity();
		assertEquals(ActivityFirstInterface.class.getName(), next.getComponent().getClassName());
		assertEquals("ActivityLoad", next.getStringExtra("source_activity")); // handed on to HomeActivity's GPS prompt

		// Building the start screen from the splash's own intent keeps its extras, such as
		// source_activity, as they arrive on a device.
		ActivityFirstInterface first = Robolectric.buildActivity(ActivityFirstInterface.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		StringBuilder texts = new StringBuilder();
		// Starting at the root view collects every shown text on the screen, not only the texts
		// under taxi_view.
		collect(first.findViewById(R.id.taxi_view).getRootView(), texts);
		System.out.println("Start screen shows:" + texts + "\n  version" + ((TextView) first.findViewById(R.id.versionTxt)).getText());
		assertTrue(((TextView) first.findViewById(R.id.taxi_view)).isShown());
		assertTrue(((TextView) first.findViewById(R.id.free_ride_view)).isShown());
		assertEquals(" V1.0", ((TextView) first.findViewById(R.id.versionTxt)).getText().toString());

		View decor = first.getWindow().getDecorView();
		// createBitmap rejects a zero width or height, so this needs the size that setup() gave
		// the window by laying it out.
		Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bmp));
		// A relative path resolves against the working directory, and FileOutputStream creates no
		// directories, so the target folder must already exist.
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * Depth-first walk: a shown, non-empty TextView adds its text on its own indented line, and
	 * every ViewGroup is entered child by child, so texts appear in layout order.
	 */
	private static void collect(View v, StringBuilder out) {
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
			out.append("\n  ").append(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
