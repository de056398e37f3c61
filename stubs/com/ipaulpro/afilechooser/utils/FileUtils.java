/*
 * Stand-in for aFileChooser's FileUtils, which no package registry serves: only the member the
 * app calls.
 */
package com.ipaulpro.afilechooser.utils;

import android.net.Uri;

import java.io.File;

public class FileUtils {

	/**
	 * The File behind a file Uri, or null when the Uri has no path.
	 */
	public static File getFile(Uri uri) {
		return uri == null || uri.getPath() == null ? null : new File(uri.getPath());
	}
}
