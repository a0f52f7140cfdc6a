/*
 * Covers the first-run install and the GL surface. A start without markers is expected to show the
 * wait toast, write both version markers, attach the GL view and end the install. A later start
 * with an empty data marker is expected to create the view at once with no toast and still rewrite
 * the marker. Calling the surface callbacks directly is expected to pass the chart folder, the
 * text height and the language to OnNativeCreate, and the surface size to OnSize.
 */
package com.evvivia.mapandchart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The first-run install and the chart surface. */
public class StartTest extends ActivityTestBase {

	@Test
	public void firstStartCopiesTheAssetTreeAndLaterStartsCreateTheViewAtOnce() throws Exception {
		// The copy runs on the calling thread, so its end is posted before setup() returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		start();
		assertEquals(activity.getString(R.string.wait_string), ShadowToast.getTextOfLatestToast());
		// Non-empty markers show that the copy ran to its end.
		assertTrue(new File(chartFolder, "preslib/ver10").length() > 0);
		assertTrue(new File(chartFolder, "data/ver10").length() > 0);
		assertSame(activity.findViewById(R.id.fullscreen_content), activity.glView.getParent());
		assertFalse(activity.IsInstaling());

		ShadowToast.reset();
		// Only the data marker is emptied; the preslib marker stays filled.
		File data = write("data/ver10", "");
		start();
		assertNotNull(view3D());
		assertSame(activity.findViewById(R.id.fullscreen_content), activity.glView.getParent());
		assertEquals(null, ShadowToast.getLatestToast());
		assertTrue("an empty data marker is copied again", data.length() > 0);
	}

	@Test
	public void surfaceReachesTheEngine() throws Exception {
		startInstalled();
		// The surface callbacks are called directly with null GL objects, as the GL thread would
		// call them.
		view3D().onSurfaceCreated(null, null);
		view3D().onSurfaceChanged(null, 800, 480);
		System.out.println("Engine stand-in received: " + engine.calls);

		// OnNativeCreate is second to last, right before OnSize. Its path ends with a slash, and
		// its language is en.
		String create = engine.calls.get(engine.calls.size() - 2);
		assertTrue(create, create.startsWith("OnNativeCreate(" + chartFolder.getAbsolutePath() + "/, "));
		assertTrue(create, create.endsWith(", " + activity.mtvheight + ", en)"));
		assertEquals("OnSize(800, 480)", engine.calls.get(engine.calls.size() - 1));
		Point size = new Point();
		// The size given to OnSize is expected back from GetScreenSize.
		activity.GetScreenSize(size);
		assertEquals(new Point(800, 480), size);
	}
}
