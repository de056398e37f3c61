/*
 * Restores the database by copying the chosen file's bytes over the app's database file, then
 * reports success or failure with a toast.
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

public class DatabaseImporter {
	public static void importDatabase(Context ctx, File file) {
		File db = DatabaseHelper.getDatabasePath(ctx);
		
		try {
			FileUtils.copyFile(new FileInputStream(file), new FileOutputStream(db));
			
			// Reached only when the copy finished without an exception; the manager is created and
			// closed without calling open.
			DatabaseManager dbm = new DatabaseManager(ctx);
			dbm.close();
		} catch (FileNotFoundException e) {
			Toast.makeText(ctx, "Restore Failed", Toast.LENGTH_SHORT).show();
			Log.e("Attendance", "Restore Failed", e);
			return;
		} catch (IOException e) {
			Toast.makeText(ctx, "Restore Failed", Toast.LENGTH_SHORT).show();
			Log.e("Attendance", "Restore Failed", e);
			return;
		}
		
		Toast.makeText(ctx, "Database Restored", Toast.LENGTH_SHORT).show();
	}
}
