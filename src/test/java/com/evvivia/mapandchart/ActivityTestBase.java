package com.evvivia.mapandchart;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;

import com.evvivia.stubs.ShadowEvviViaActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

/** Starts the launcher activity with the engine stand-in and plays the GL thread's part. */
@RunWith(RobolectricTestRunner.class)
public abstract class ActivityTestBase {
	protected File chartFolder;
	protected ActivityController<EvviViaActivity> controller;
	protected EvviViaActivity activity;
	protected ShadowEvviViaActivity engine;

	@Before
	public void findChartFolder() {
		chartFolder = new File(Environment.getExternalStorageDirectory(), "MapAndChart2");
	}

	/** Writes a file under the chart folder, making its folders. */
	protected File write(String path, String text) throws IOException {
		File file = new File(chartFolder, path);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
		return file;
	}

	/** A start after a finished install: both markers are there. */
	protected void startInstalled() throws IOException {
		write("preslib/ver10", "10");
		write("data/ver10", "10");
		start();
	}

	protected void start() {
		controller = Robolectric.buildActivity(EvviViaActivity.class).setup();
		activity = controller.get();
		engine = Shadow.extract(activity);
	}

	protected ShadowLocationManager locations() {
		return Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
	}

	/** Enables the GPS provider with this last known position. */
	protected void fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		locations().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		locations().setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	protected View3D view3D() {
		return ReflectionHelpers.getField(activity, "pView3D");
	}

	/** One timer tick of 30 ms. */
	protected void tick() {
		ShadowLooper.idleMainLooper(30, TimeUnit.MILLISECONDS);
	}

	/** One frame whose OnRender answers the code, then the tick that acts on it. */
	protected void frame(int renderCode) {
		engine.renderCode = renderCode;
		view3D().onDrawFrame(null);
		tick();
	}
}
