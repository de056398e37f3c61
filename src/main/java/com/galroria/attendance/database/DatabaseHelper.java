package com.galroria.attendance.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * Owns the database file name and schema version, and is the single place where the schema is
 * created and migrated.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "attendance.db";
	/**
	 * Raising this runs onUpgrade on existing installs. Every column added there must also appear
	 * in onCreate, and the reverse.
	 */
	private static final int DATABASE_VERSION = 16;
	
	public DatabaseHelper(Context ctx) {
		super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/**
	 * Raw file location, used by the exporter and importer to copy the whole database as bytes.
	 */
	public static File getDatabasePath(Context ctx) {
		return ctx.getDatabasePath(DATABASE_NAME);
	}

	/**
	 * Runs only when no database file exists and creates the version-16 schema directly, so none
	 * of the onUpgrade steps run here.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		/**
		 * Course table stores Course information. 
		 */
		db.execSQL("CREATE TABLE courses ("
				+ "  id integer PRIMARY KEY,"
				+ "  title varchar NOT NULL"
				+ ")");
		
		/**
		 * Term table store Term information.
		 */
		db.execSQL("CREATE TABLE terms ("
				+ "  id integer PRIMARY KEY,"
				+ "  description varchar NOT NULL,"
				+ "  start long NOT NULL,"
				+ "  end long NOT NULL"
				+ ")");

		/**
		 * Course Occurrence table stores occurrences of courses in Terms
		 */
		db.execSQL("CREATE TABLE occurrences ("
				+ "  id integer PRIMARY KEY,"
				+ "  course integer REFERENCES courses ON DELETE CASCADE NOT NULL,"
				+ "  term integer REFERENCES terms ON DELETE CASCADE NOT NULL"
				+ ")");

		/**
		 * Groups table stores Group related information.
		 */
		db.execSQL("CREATE TABLE groups ("
				+ "  id integer PRIMARY KEY,"
				+ "  occurrence integer REFERENCES occurrences ON DELETE CASCADE NOT NULL,"
				+ "  name varchar NOT NULL"
				+ ")");
		
		/**
		 * Student table store student information.
		 */
		db.execSQL("CREATE TABLE students ("
				+ "  id integer PRIMARY KEY,"
				+ "  code varchar UNIQUE,"
				+ "  name varchar NOT NULL,"
				+ "  photo blob"
				+ ")");
		
		/**
		 * Student Groups table stores enrolled Students in specified Group
		 */
		db.execSQL("CREATE TABLE student_groups ("
				+ "  student integer REFERENCES students ON DELETE CASCADE,"
				+ "  groupe integer REFERENCES groups ON DELETE CASCADE,"
				+ "  graph varchar NOT NULL,"
				+ "  workgroup varchar NOT NULL,"
				+ "  PRIMARY KEY (student, groupe)"
				+ ")");

		/**
		 * Schedule table stores registered Group timetable.
		 */
		db.execSQL("CREATE TABLE schedules ("
				+ "  id integer PRIMARY KEY,"
				+ "  groupe integer REFERENCES groups ON DELETE CASCADE NOT NULL,"
				+ "  day int NOT NULL,"
				+ "  hour integer NOT NULL,"
				+ "  minute integer NOT NULL,"
				+ "  room varchar"
				+ ")");

		/**
		 * Attendance Value features the possible attendance values and the associated color,
		 * optionally tied to an occurrence.
		 */
		db.execSQL("CREATE TABLE attendance_values ("
				+ "  id integer PRIMARY KEY,"
				+ "  occurrence integer REFERENCES occurrences ON DELETE CASCADE,"
				+ "  description varchar NOT NULL,"
				+ "  color varchar NOT NULL"
				+ ")");
				
		/**
		 * Class table represents occurred classes with summary and graph information.
		 */
		db.execSQL("CREATE TABLE classes ("
				+ "  id integer PRIMARY KEY,"
				+ "  groupe integer REFERENCES groups ON DELETE CASCADE NOT NULL,"
				+ "  date long NOT NULL,"
				+ "  hour int NOT NULL,"
				+ "  minute int NOT NULL,"
				+ "  summary varchar NOT NULL,"
				+ "  graph varchar NOT NULL,"
				+ "  canceled integer,"
				+ "  room varchar,"
				+ "  UNIQUE (groupe, date, hour, minute)"
				+ ")");

		/**
		 * Attendance table stores attendance status of the student in the given class. A student can have different
		 * states in different classes (e.g Present, Absent, Late)
		 */
		db.execSQL("CREATE TABLE attendances ("
				+ "  class integer REFERENCES classes ON DELETE CASCADE NOT NULL,"
				+ "  student integer REFERENCES students ON DELETE CASCADE NOT NULL,"
				+ "  value integer REFERENCES attendance_values ON DELETE CASCADE NOT NULL,"
				+ "  note varchar,"
			    + "  PRIMARY KEY (class, student)"
				+ ")");

		/**
		 * Default Attendance values are created (Present, Late, Absent)
		 */
		db.execSQL("INSERT INTO attendance_values VALUES (NULL, NULL, 'Present', '#2ECC71');");
		// A NULL id lets SQLite assign the rowid, so on this fresh table Present, Late and Absent
		// get ids 1, 2 and 3. A NULL occurrence leaves them tied to no occurrence.
		db.execSQL("INSERT INTO attendance_values VALUES (NULL, NULL, 'Late', '#F1C40F');");
		db.execSQL("INSERT INTO attendance_values VALUES (NULL, NULL, 'Absent', '#E74C3C');");
	}
	

	/**
	 * Steps are cumulative and ordered by version. Each runs when oldVersion is below the version
	 * that introduced it, so an upgrade from 9 runs all six steps in sequence. Version 13 has no
	 * step.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if(oldVersion < 10) {
			// SQLite requires a non-null default when ALTER adds a NOT NULL column, so existing
			// rows get an empty workgroup.
			db.execSQL("ALTER TABLE student_groups ADD COLUMN workgroup varchar NOT NULL DEFAULT ''");
		}

		if(oldVersion < 11) {
			db.execSQL("ALTER TABLE students ADD COLUMN photo blob");
		}
		
		if(oldVersion < 12) {
			db.execSQL("ALTER TABLE attendances ADD COLUMN note varchar");
		}

		if(oldVersion < 14) {
			db.execSQL("ALTER TABLE classes ADD COLUMN canceled integer");
			// Existing classes get 0 instead of NULL. Fresh installs have no such backfill, so
			// canceled may be NULL there and readers must accept both.
			db.execSQL("UPDATE classes SET canceled = 0");
		}
		
		if(oldVersion < 15) {
			db.execSQL("ALTER TABLE schedules ADD COLUMN room varchar");
		}

		if(oldVersion < 16) {
			// A per-class room, kept separately from the schedule room added in version 15.
			db.execSQL("ALTER TABLE classes ADD COLUMN room varchar");
		}
	}
}
