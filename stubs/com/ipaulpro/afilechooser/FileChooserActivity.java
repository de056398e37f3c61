/*
 * Stand-in for aFileChooser's FileChooserActivity, which no package registry serves. It lists the
 * entries of a folder, starting at the external storage: a tapped folder is opened, a tapped file
 * is returned. With the extra TYPE set to OPTION_DIR only folders are listed and the first row
 * returns the folder shown. The result is a file Uri.
 */
package com.ipaulpro.afilechooser;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileChooserActivity extends ListActivity {

	public static final int OPTION_DIR = 1;

	private final List<File> mEntries = new ArrayList<File>();
	private boolean mDirOnly;
	private File mFolder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDirOnly = getIntent().getIntExtra("TYPE", 0) == OPTION_DIR;
		show(Environment.getExternalStorageDirectory());
	}

	private void show(File folder) {
		mFolder = folder;
		setTitle(folder.getPath());
		mEntries.clear();
		List<String> names = new ArrayList<String>();
		if (mDirOnly) {
			mEntries.add(folder);
			names.add("[Choose this folder]");
		}
		if (folder.getParentFile() != null) {
			mEntries.add(folder.getParentFile());
			names.add("..");
		}
		File[] files = folder.listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File file : files) {
				if (file.isDirectory() || !mDirOnly) {
					mEntries.add(file);
					names.add(file.isDirectory() ? file.getName() + "/" : file.getName());
				}
			}
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		File file = mEntries.get(position);
		if (file.isDirectory() && !(mDirOnly && position == 0 && file.equals(mFolder))) {
			show(file);
		} else {
			setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
			finish();
		}
	}
}
