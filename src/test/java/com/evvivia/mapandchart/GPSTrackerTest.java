/*
 * Checks GPS mode, which is bit 1 of the render code, and the keep-screen-on flag. The flag should
 * stay set while GPS mode is on or the engine reports a download, and be cleared when neither
 * holds. A fix of 0,0 is expected to centre nothing. Turning on GPS mode with no provider enabled
 * is expected to raise the settings alert. The timer is expected to keep polling while paused and
 * not to be doubled by a restart.
 */
package com.evvivia.mapandchart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** GPS mode and the download keep-awake. */
public class GPSTrackerTest extends ActivityTestBase {
	/**
	 * Both providers start disabled, so only fix() enables GPS.
	 */
	@Before
	public void noProvider() {
		locations().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		locations().setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
	}

	private boolean keepsScreenOn() {
		return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
	}

	@Test
	public void gpsModeCentresOnTheFixAndStops() throws Exception {
		fix(52.1, 4.3);
		startInstalled();
		// The frame with code 1 is expected to centre on the fix at zoom 0.0, set the flag and
		// register for updates.
		frame(1);
		assertTrue(engine.calls.contains("NativeSetCenter(52.1, 4.3, 0.0)"));
		assertTrue(keepsScreenOn());
		assertFalse(locations().getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());

		// Code 0 is expected to remove the request and clear the flag.
		frame(0);
		assertTrue(locations().getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
		assertFalse(keepsScreenOn());
	}

	@Test
	public void noPositionCentresNothingAndNoProviderAsksForSettings() throws Exception {
		// A 0,0 fix counts as no position, so no centring call may appear.
		fix(0.0, 0.0);
		startInstalled();
		frame(1);
		frame(0);
		assertFalse(engine.calls.toString().contains("NativeSetCenter"));

		// With no provider left, turning on GPS mode is expected to show the settings alert.
		locations().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		frame(1);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.GPS_settings), shadowOf(alert).getTitle().toString());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The click's posted work runs only when the looper idles.
		ShadowLooper.idleMainLooper();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
				shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void downloadKeepsTheScreenOnAndTheTimerThroughPause() throws Exception {
		startInstalled();
		engine.downloading = true;
		tick();
		assertTrue(keepsScreenOn());
		frame(1);
		engine.downloading = false;
		tick();
		// The download has ended, but GPS mode alone still keeps the flag set.
		assertTrue("GPS mode still needs the screen", keepsScreenOn());
		frame(0);
		assertFalse(keepsScreenOn());

		engine.downloading = true;
		tick();
		controller.pause();
		engine.downloading = false;
		// The tick still polls while paused, so the download's end clears the flag.
		tick();
		assertFalse("the timer still ticks while paused", keepsScreenOn());
		controller.stop().restart().resume();
		int ticks = engine.ticks;
		tick();
		assertEquals("the kept timer is replaced, not doubled", 1, engine.ticks - ticks);
	}
}
