/*
 * Browses folders in a list dialog, starting at the external storage root, and returns the
 * absolute path of a chosen file. show creates the dialog and then fills the list. It must run
 * first, because list also sets the live dialog's title and so needs dialog to be set. Clicking a
 * folder re-lists that folder in the same dialog. Clicking a file dismisses the dialog before the
 * listener is called. currentFolder is kept across shows, so a second show opens where browsing
 * stopped.
 */
package com.evvivia.mapandchart.util;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A file chooser that starts at the external storage root. It lists the parent entry, the
 * sub-folders and then the files whose names match the filter, and hands the chosen file's
 * absolute path to the listener.
 */
public class OpenFileDialog extends AlertDialog.Builder {

	public interface OpenDialogListener {
		public void OnSelectedFile(String fileName);
	}

	private File currentFolder = Environment.getExternalStorageDirectory();
	private String filter;
	private Drawable folderIcon;
	private OpenDialogListener listener;
	/**
	 * Set by show; list and the click handler both use it, so neither may run before show.
	 */
	private AlertDialog dialog;
	private final ArrayAdapter<File> adapter;

	public OpenFileDialog(Context context) {
		super(context);
		adapter = new ArrayAdapter<File>(context, android.R.layout.simple_list_item_1) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = (TextView) super.getView(position, convertView, parent);
				File file = getItem(position);
				// The parent entry is found by comparing it with currentFolder's parent. When
				// listing /sdcard/charts, the item /sdcard reads "..".
				view.setText(file.equals(currentFolder.getParentFile()) ? ".." : file.getName());
				// Folders get folderIcon, which stays null, meaning no icon, unless setFolderIcon
				// was called.
				view.setCompoundDrawablesWithIntrinsicBounds(file.isDirectory() ? folderIcon : null, null, null, null);
				return view;
			}
		};
		ListView listView = new ListView(context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				File file = adapter.getItem(position);
				if (file.isDirectory()) {
					list(file);
				} else {
					dialog.dismiss();
					if (listener != null) {
						listener.OnSelectedFile(file.getAbsolutePath());
					}
				}
			}
		});
		setView(listView);
		setNegativeButton(android.R.string.cancel, null);
	}

	/** A regular expression that the names of the listed files must match. */
	public OpenFileDialog setFilter(String filter) {
		this.filter = filter;
		return this;
	}

	public OpenFileDialog setFolderIcon(Drawable drawable) {
		folderIcon = drawable;
		return this;
	}

	public OpenFileDialog setOpenDialogListener(OpenDialogListener listener) {
		this.listener = listener;
		return this;
	}

	@Override
	public AlertDialog show() {
		setTitle(currentFolder.getPath());
		dialog = super.show();
		// The adapter is filled only now because list calls dialog.setTitle.
		list(currentFolder);
		return dialog;
	}

	private void list(File folder) {
		currentFolder = folder;
		List<File> folders = new ArrayList<File>();
		List<File> files = new ArrayList<File>();
		// listFiles gives null for a folder that can't be read, which leaves only the parent
		// entry.
		File[] children = folder.listFiles();
		if (children != null) {
			// Sorting by path name puts the folders and the files each in name order.
			Arrays.sort(children);
			for (File child : children) {
				if (child.isDirectory()) {
					folders.add(child);
				} else if (filter == null || child.getName().matches(filter)) {
					files.add(child);
				}
			}
		}
		adapter.clear();
		// The root has no parent, so no ".." entry is added there.
		if (folder.getParentFile() != null) {
			adapter.add(folder.getParentFile());
		}
		// The final order is the parent entry, then the folders, then the files.
		adapter.addAll(folders);
		adapter.addAll(files);
		dialog.setTitle(folder.getPath());
	}
}
