/*
 * Opens the file dialog from the activity over a storage root that holds a chart folder and a
 * top-level .000 file. It then walks into the folder and picks the chart. The expectations are
 * that folders come before files, that notes.txt is filtered out and that picking the chart sends
 * its absolute path to NativeOpenS57 after the dialog closes. Cancelling must close the dialog
 * without a new dialog or any engine call.
 */
package com.evvivia.mapandchart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The engine asks for an S-57 file, and the chosen one is opened. */
public class OpenFileDialogTest extends ActivityTestBase {

	/**
	 * getName is read from each File, so the parent entry shows its own name rather than "..".
	 */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			names.add(((File) list.getItemAtPosition(i)).getName());
		}
		return names;
	}

	@Test
	public void chosenChartGoesToTheEngine() throws Exception {
		startInstalled();
		File root = Environment.getExternalStorageDirectory();
		File chart = new File(root, "charts/US5NY1AM.000");
		for (File file : new File[] {chart, new File(root, "charts/notes.txt"), new File(root, "top.000")}) {
			file.getParentFile().mkdirs();
			file.createNewFile();
		}

		activity.ShowOpenFileDialog();
		tick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(root.getPath(), shadowOf(dialog).getTitle().toString());
		ListView list = (ListView) shadowOf(dialog).getView();
		List<String> names = names(list);
		// top.000 must be last because files follow folders; the message shows the whole list if
		// the check fails.
		assertEquals(names.toString(), names.size() - 1, names.indexOf("top.000"));
		// Index 0 holds the parent entry, so the folder comes after it.
		assertTrue(names.indexOf("charts") > 0);

		list.performItemClick(null, names.indexOf("charts"), 0);
		assertEquals(chart.getParent(), shadowOf(dialog).getTitle().toString());
		names = names(list);
		assertFalse(names.contains("notes.txt"));
		list.performItemClick(null, names.indexOf("US5NY1AM.000"), 0);
		assertTrue(shadowOf(dialog).hasBeenDismissed());
		assertEquals("NativeOpenS57(" + chart.getAbsolutePath() + ")", engine.calls.get(engine.calls.size() - 1));

		activity.ShowOpenFileDialog();
		tick();
		int callCount = engine.calls.size();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		tick();
		assertTrue(shadowOf(dialog).hasBeenDismissed());
		// No new dialog was opened, so the latest one is still the cancelled dialog.
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
		// Cancel adds no engine call.
		assertEquals(callCount, engine.calls.size());
	}
}
