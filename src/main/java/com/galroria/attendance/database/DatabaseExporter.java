/*
 * Copies the app's SQLite database file into a new file in the given folder, named with a seconds
 * timestamp, and reports the result with a short toast. The source path comes from
 * DatabaseHelper.getDatabasePath, and FileUtils.copyFile does the byte copy.
 */
package com.galroria.attendance.database;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.galroria.attendance.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class DatabaseExporter {
	public static void exportDatabase(Context ctx, File folder) {
		// Seconds since the epoch, so a file name looks like attendance_backup.<seconds>.db, and
		// two exports within the same second write to the same file.
		int timeStamp = (int)(Calendar.getInstance().getTimeInMillis() / 1000);
		File backupDb = new File(folder.getAbsolutePath() + "/" + "attendance_backup." + timeStamp + ".db");
		File db = DatabaseHelper.getDatabasePath(ctx);
		
		// The try-with-resources closes only the input stream; the output stream is handed
		// straight to FileUtils.copyFile.
		try (FileInputStream in = new FileInputStream(db)) {
			FileUtils.copyFile(in, new FileOutputStream(backupDb));
		} catch (FileNotFoundException e) {
			Toast.makeText(ctx, "Backup Failed", Toast.LENGTH_SHORT).show();
			Log.e("Attendance", "Backup Failed", e);
			return;
		} catch (IOException e) {
			Toast.makeText(ctx, "Backup Failed", Toast.LENGTH_SHORT).show();
			Log.e("Attendance", "Backup Failed", e);
			return;
		}
		
		Toast.makeText(ctx, "Database Exported", Toast.LENGTH_SHORT).show();
	}
}
