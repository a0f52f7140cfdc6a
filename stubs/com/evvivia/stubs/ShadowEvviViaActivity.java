package com.evvivia.stubs;

import com.evvivia.mapandchart.EvviViaActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native library libevvivia (the chart engine and its GL renderer), which is not
 * rebuilt. It implements the native methods that the Java code calls. Each call but the polled
 * OnTime, OnRender and IsDownloading is recorded in order as "Name(arg, arg, ...)". The engine's
 * own buttons are not rebuilt: only a test sets renderCode and downloading.
 */
@Implements(EvviViaActivity.class)
public class ShadowEvviViaActivity extends ShadowActivity {

	public final List<String> calls = new ArrayList<String>();
	/** What OnRender answers: 1 GPS, 2 search, 3 both, 8 close. */
	public int renderCode = 0;
	/** What IsDownloading answers. */
	public boolean downloading = false;
	/** How many timer ticks polled OnTime. */
	public int ticks = 0;

	private void record(String name, Object... args) {
		StringBuilder call = new StringBuilder(name).append('(');
		for (int i = 0; i < args.length; i++) {
			call.append(i > 0 ? ", " : "").append(String.valueOf(args[i]));
		}
		calls.add(call.append(')').toString());
	}

	@Implementation
	protected void OnNativeCreate(String path, float mmPerXDpi, float mmPerYDpi, int tvheight, String strLoc) {
		record("OnNativeCreate", path, mmPerXDpi, mmPerYDpi, tvheight, strLoc);
	}

	@Implementation
	protected void OnSize(int x, int y) {
		record("OnSize", x, y);
	}

	@Implementation
	protected int OnTime() {
		ticks++;
		return 1;
	}

	@Implementation
	protected int OnRender() {
		return renderCode;
	}

	@Implementation
	protected void OnNativeClickDown(int x, int y) {
		record("OnNativeClickDown", x, y);
	}

	@Implementation
	protected void OnNativeClickUp(int x, int y) {
		record("OnNativeClickUp", x, y);
	}

	@Implementation
	protected void OnNativeCursorMove(int x, int y) {
		record("OnNativeCursorMove", x, y);
	}

	@Implementation
	protected void OnNativeProccessFingers(int xf1, int yf1, int xf2, int yf2) {
		record("OnNativeProccessFingers", xf1, yf1, xf2, yf2);
	}

	/** The engine's find panel closes, and with it the search mode of the render code. */
	@Implementation
	protected void OnNativeHideFindPanel() {
		record("OnNativeHideFindPanel");
		renderCode &= ~2;
	}

	@Implementation
	protected void NativeFindString(String findString, int tvheight) {
		record("NativeFindString", findString, tvheight);
	}

	@Implementation
	protected void NativeOpenS57(String fileName) {
		record("NativeOpenS57", fileName);
	}

	@Implementation
	protected void NativeSetCenter(double lat, double lon, float zoom) {
		record("NativeSetCenter", lat, lon, zoom);
	}

	@Implementation
	protected void NativeSetOrientation(float alpha) {
		record("NativeSetOrientation", alpha);
	}

	@Implementation
	protected void SetSensorsPresent(boolean bCompas, boolean bLocation) {
		record("SetSensorsPresent", bCompas, bLocation);
	}

	@Implementation
	protected boolean IsDownloading() {
		return downloading;
	}

	@Implementation
	protected String NativeSetLocale(String language, String ttsLocale) {
		record("NativeSetLocale", language, ttsLocale);
		return ttsLocale;
	}

	@Implementation
	protected String GetSupportedTTSLocale(String language) {
		record("GetSupportedTTSLocale", language);
		return language;
	}

	@Implementation
	protected void OnClose() {
		record("OnClose");
	}
}
