/*
 * Application subclass that creates one DatabaseManager at process start, opens it in onCreate and
 * closes it in onTerminate, sharing it through getDatabase.
 */
package com.galroria.attendance;

import android.app.Application;

import com.galroria.attendance.database.DatabaseManager;

public class Attendance extends Application {

	private DatabaseManager database;
	public static final String PHOTO_UPDATE_BROADCAST = "PHOTO_UPDATE_BROADCAST";

	@Override
	public final void onCreate() {
		super.onCreate();
		database = new DatabaseManager(this);
		getDatabase().open();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		getDatabase().close();
	}

	public DatabaseManager getDatabase() {
		return database;
	}
}
