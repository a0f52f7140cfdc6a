/*
 * Drives the activity with render codes, timer ticks, key presses, touch events, sensor events and
 * TextToSpeech results. Each test checks the window state and the ordered log of engine calls.
 * frame sets what OnRender answers before a tick acts on it, so a render code takes effect only
 * after that frame's tick. Every test but the install case starts with both version markers
 * present, so the activity does not wait on a copy.
 */
package com.evvivia.mapandchart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Frames, find text, touch, compass, info text, speech and the lifecycle of the activity. */
public class EvviViaActivityTest extends ActivityTestBase {

	/**
	 * Gives a live view of the last count log entries and throws if fewer than count calls were
	 * recorded.
	 */
	private List<String> lastCalls(int count) {
		return engine.calls.subList(engine.calls.size() - count, engine.calls.size());
	}

	/**
	 * This is the sensor manager from the application context, the one the activity's listener is
	 * checked against.
	 */
	private ShadowSensorManager sensors() {
		return shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
	}

	@Test
	public void frameCodesTurnOnTheModesAndEightFinishes() throws Exception {
		startInstalled();
		// Code 3 combines the GPS bit 1 and the search bit 2, so one frame is expected to open the
		// find field and also create the GPS tracker.
		frame(3);
		assertTrue(engine.calls.toString().contains("NativeFindString("));
		assertEquals(View.VISIBLE, activity.editSearch.getVisibility());
		assertTrue(activity.gps != null);
		tick();
		// Code 8 is expected to finish the activity and hide the field.
		frame(8);
		assertTrue(activity.isFinishing());
		assertEquals(View.GONE, activity.editSearch.getVisibility());
	}

	@Test
	public void findTextShowsTheFieldAndSearches() throws Exception {
		startInstalled();
		// The pre-filled text is expected to be cleared when the field opens. The first search
		// then runs for the empty string, with the field's bottom edge as the height argument.
		activity.editSearch.setText("old");
		frame(2);
		tick();
		assertEquals(View.VISIBLE, activity.editSearch.getVisibility());
		assertTrue(activity.editSearch.hasFocus());
		assertEquals("", activity.editSearch.getText().toString());
		assertEquals("NativeFindString(, " + activity.editSearch.getBottom() + ")", lastCalls(1).get(0));
		assertTrue(activity.editSearch.getBottom() > 0);

		// Each text change is expected to send a new find call.
		activity.editSearch.setText("wreck");
		assertEquals("NativeFindString(wreck, " + activity.editSearch.getBottom() + ")", lastCalls(1).get(0));

		// OnNativeHideFindPanel clears bit 2 of the render code. Replaying that code in the next
		// frame shows that the field stays hidden.
		activity.onBackPressed();
		assertEquals(View.GONE, activity.editSearch.getVisibility());
		assertEquals("OnNativeHideFindPanel()", lastCalls(1).get(0));
		frame(engine.renderCode);
		assertEquals(View.GONE, activity.editSearch.getVisibility());
	}

	@Test
	public void backWithoutTheFieldAndSearchKeys() throws Exception {
		startInstalled();
		// The log size is taken first, so that only the calls added by the back press are
		// compared.
		int callCount = engine.calls.size();
		activity.onBackPressed();
		assertEquals(Arrays.asList("OnNativeHideFindPanel()"), engine.calls.subList(callCount, engine.calls.size()));
		assertFalse(activity.isFinishing());

		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH)));
		assertEquals(View.VISIBLE, activity.editSearch.getVisibility());
		// After CloseUI, the menu key is expected to leave the find field visible.
		activity.CloseUI();
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertEquals(View.VISIBLE, activity.editSearch.getVisibility());
	}

	private void touch(int action, float... xy) {
		// Coordinates come in x,y pairs, so (100, 110, 200, 210) makes two pointers with ids 0 and
		// 1.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		activity.findViewById(R.id.fullscreen_content).dispatchTouchEvent(
				MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void touchReachesTheEngineOnceInstalled() throws Exception {
		startInstalled();
		touch(MotionEvent.ACTION_DOWN, 10, 20);
		touch(MotionEvent.ACTION_MOVE, 15, 25);
		touch(MotionEvent.ACTION_UP, 15, 25);
		// One pointer maps to click and cursor calls, and two pointers map to a single finger
		// call.
		touch(MotionEvent.ACTION_MOVE, 100, 110, 200, 210);
		assertEquals(Arrays.asList("OnNativeClickDown(10, 20)", "OnNativeCursorMove(15, 25)", "OnNativeClickUp(15, 25)",
				"OnNativeProccessFingers(100, 110, 200, 210)"), lastCalls(4));

		// An install that has not ended; created only, so that no timer tick runs.
		ShadowPausedAsyncTask.overrideExecutor(task -> { });
		// An empty marker counts as an unfinished install, and the executor that does nothing
		// keeps the copy from ever running.
		write("preslib/ver10", "");
		activity = Robolectric.buildActivity(EvviViaActivity.class).create().get();
		engine = Shadow.extract(activity);
		touch(MotionEvent.ACTION_DOWN, 10, 20);
		// Only the sensor report is expected, so touches are dropped while installing.
		assertEquals(Arrays.asList("SetSensorsPresent(false, false)"), engine.calls);
	}

	@Test
	public void compassSendsAzimuthChangesOverOneDegree() throws Exception {
		// The sensor is added before start, so the activity finds a compass and reports
		// SetSensorsPresent(true, false).
		Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		sensors().addSensor(orientation);
		startInstalled();
		assertEquals("SetSensorsPresent(true, false)", engine.calls.get(0));
		assertTrue(sensors().hasListener(activity));

		sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder(orientation, new float[] {90, 0, 0}).build());
		// An azimuth of 90 is expected as -90 * 3.14 / 180, about -1.57 radians.
		assertEquals("NativeSetOrientation(" + (-90 * 3.14f / 180.0f) + ")", lastCalls(1).get(0));
		int callCount = engine.calls.size();
		// 91 is exactly one degree from 90, so no new call may follow.
		sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder(orientation, new float[] {91, 0, 0}).build());
		assertEquals(callCount, engine.calls.size());
	}

	@Test
	public void infoTextShowsARoundedToastUnlessEmpty() throws Exception {
		startInstalled();
		// true is expected to give a long toast with a rounded background, and it is shown only
		// once the tick runs.
		activity.showText("Anchor dropped", true);
		tick();
		Toast toast = ShadowToast.getLatestToast();
		assertEquals("Anchor dropped", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, toast.getDuration());
		assertTrue(toast.getView().getBackground() instanceof GradientDrawable);

		// Empty text is expected to show nothing, so the count stays at 1.
		activity.showText("", false);
		tick();
		assertEquals(1, ShadowToast.shownToastCount());
	}

	/**
	 * Passing the voice data check is what creates the TextToSpeech instance that the tests read
	 * afterwards.
	 */
	private void passDataCheck() {
		activity.InitTTS();
		assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA,
				shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
		shadowOf(activity).receiveResult(shadowOf(activity).peekNextStartedActivity(),
				TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
	}

	@Test
	public void speechSetsTheEngineLanguageThenSpeaks() throws Exception {
		startInstalled();
		// Speech asked for before TextToSpeech is ready is expected to be dropped, which is why
		// only two texts are spoken later.
		activity.speakWords("too early", true);
		ShadowTextToSpeech.addLanguageAvailability(Locale.US);
		passDataCheck();
		ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		activity.onInit(TextToSpeech.SUCCESS);
		// With English both requested and available, the engine gets en for both the device and
		// the speech language.
		assertEquals("NativeSetLocale(en, en)", lastCalls(1).get(0));
		assertEquals(new Locale("en"), speech.getCurrentLanguage());

		activity.speakWords("Buoy ahead", true);
		// true flushes the speech queue and false appends to it.
		assertEquals(TextToSpeech.QUEUE_FLUSH, speech.getQueueMode());
		activity.speakWords("Turn left", false);
		assertEquals(TextToSpeech.QUEUE_ADD, speech.getQueueMode());
		assertEquals(Arrays.asList("Buoy ahead", "Turn left"), speech.getSpokenTextList());
	}

	@Test
	public void speechFallsBackToEnglishAndReportsFailures() throws Exception {
		// The device language is German, but only English (UK) is available, so the install prompt
		// and an English fallback are expected.
		Locale.setDefault(Locale.GERMANY);
		startInstalled();
		ShadowTextToSpeech.addLanguageAvailability(Locale.UK);
		passDataCheck();
		activity.onInit(TextToSpeech.SUCCESS);
		assertEquals(activity.getString(R.string.TTS_install),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("NativeSetLocale(de, en)", lastCalls(1).get(0));

		// A failed data check is expected to start the activity that installs the data.
		activity.InitTTS();
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
				TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, null);
		assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, shadowOf(activity).getNextStartedActivity().getAction());

		activity.onInit(TextToSpeech.ERROR);
		assertEquals(activity.getString(R.string.TTS_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pauseResumeAndClose() throws Exception {
		sensors().addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		fix(52.1, 4.3);
		startInstalled();
		// GPS mode is turned on here, which gives the first centring on the fix.
		frame(1);
		controller.pause();
		assertFalse(sensors().hasListener(activity));
		activity.showText("paused", false);
		tick();
		// A toast asked for while paused is held until the activity resumes.
		assertEquals(0, ShadowToast.shownToastCount());

		controller.resume();
		tick();
		assertEquals(1, ShadowToast.shownToastCount());
		assertTrue(sensors().hasListener(activity));
		// Two centrings are expected: one from frame(1) and one from the resume restarting GPS.
		assertEquals("GPS is started again", 2, Collections.frequency(engine.calls, "NativeSetCenter(52.1, 4.3, 0.0)"));
		controller.pause().stop().restart().resume();
		int ticks = engine.ticks;
		tick();
		// Exactly one OnTime per tick shows that only one timer runs after the restart.
		assertEquals("one timer after a restart", 1, engine.ticks - ticks);

		// The check is passed here so that there is a TextToSpeech instance whose shutdown can be
		// verified.
		passDataCheck();
		controller.pause().stop();
		List<String> lifecycle = new ArrayList<String>();
		// The proxy answers every callback method by logging its name. It is registered after
		// stop, so only the destroy callbacks are logged.
		activity.getApplication().registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] {Application.ActivityLifecycleCallbacks.class},
				(proxy, method, args) -> {
					lifecycle.add(method.getName());
					return null;
				}));
		controller.destroy();
		assertEquals(Arrays.asList("onActivityPreDestroyed", "onActivityDestroyed", "onActivityPostDestroyed"), lifecycle);
		// Destroy is expected to shut down speech, drop the GPS requests, unregister the sensor
		// and end with OnClose.
		assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());
		assertTrue(locations().getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
		assertFalse(sensors().hasListener(activity));
		assertEquals("OnClose()", lastCalls(1).get(0));
	}
}
