/*
 * Drives MainActivity and its edit screens. It covers the five tabs, creating, renaming and
 * deleting courses and terms, the tips and active filter of the occurrence lists, and the discard
 * prompt on edit screens. It also covers backup and restore, including a database written with
 * schema version 9, and the settings for twelve-hour time and half-size photos. After direct db
 * changes the tests switch tabs away and back so lists reload. Assertions read either list rows or
 * the db.
 */
package com.galroria.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.actionbarsherlock.app.ActionBar;
import com.galroria.attendance.activities.MainActivity;
import com.galroria.attendance.fragments.ClassesFragment;

import android.app.AlertDialog;
import android.widget.EditText;

import com.galroria.attendance.activities.edit.EditCourseActivity;
import com.galroria.attendance.activities.edit.EditTermActivity;
import com.galroria.attendance.data.Term;

import net.simonvt.datepicker.DatePicker;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class MainScreenTest extends AppTest {

	@Test
	public void startShowsTheFiveTabsOverTheCreatedSchema() {
		// The activity is started without an intent extra.
		MainActivity main = start(MainActivity.class, null);
		ActionBar bar = main.getSupportActionBar();
		List<String> tabs = new ArrayList<String>();
		for (int i = 0; i < bar.getTabCount(); i++) tabs.add(bar.getTabAt(i).getText().toString());
		assertEquals(List.of("Today", "Active", "All", "Courses", "Terms"), tabs);
		assertTrue(main.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof ClassesFragment);
		// The application opened the database and made the schema.
		assertTrue(((Attendance) main.getApplication()).getDatabase().getAllCourses().isEmpty());
	}

	@Test
	public void coursesAreCreatedRenamedAndDeletedAfterConfirmation() {
		MainActivity main = start(MainActivity.class, null);
		for (String title : new String[] { "Physics", "Algebra" }) {
			menu(main, R.id.menu_new_course);
			EditCourseActivity edit = next(main, EditCourseActivity.class);
			((EditText) edit.findViewById(R.id.edit_title)).setText(title);
			menu(edit, R.id.menu_accept);
			assertTrue(edit.isFinishing());
		}
		// The Courses tab lists titles in alphabetical order, so Algebra comes before Physics.
		tab(main, 3);
		assertEquals(List.of("Algebra", "Physics"), rows(list(main)));

		click(list(main), 1);
		EditCourseActivity edit = next(main, EditCourseActivity.class);
		((EditText) edit.findViewById(R.id.edit_title)).setText("Physics I");
		menu(edit, R.id.menu_accept);
		// getAllCourses uses the same order, so index 1 is the renamed Physics.
		assertEquals("Physics I", db.getAllCourses().get(1).getTitle());

		click(list(main), 0);
		edit = next(main, EditCourseActivity.class);
		menu(edit, R.id.menu_delete);
		// The negative button keeps the course, and the screen stays open for a second try.
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(2, db.getAllCourses().size());
		menu(edit, R.id.menu_delete);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(edit.isFinishing());
		assertEquals("Physics I", db.getAllCourses().get(0).getTitle());
		assertEquals(1, db.getAllCourses().size());
	}

	@Test
	public void termsKeepTheirDaysWithTheEndAtTheLastSecond() {
		MainActivity main = start(MainActivity.class, null);
		menu(main, R.id.menu_new_term);
		EditTermActivity edit = next(main, EditTermActivity.class);
		((EditText) edit.findViewById(R.id.edit_description)).setText("Spring");
		((DatePicker) edit.findViewById(R.id.date_starts)).updateDate(2026, 1, 2);
		((DatePicker) edit.findViewById(R.id.date_ends)).updateDate(2026, 5, 30);
		menu(edit, R.id.menu_accept);
		Term term = db.getAllTerms().get(0);
		// The start is stored as the first day's millis. The end is stored at the last second of
		// the final day: 86399000 ms is one day less one second.
		assertEquals(millis(2026, 1, 2), term.getStart());
		assertEquals(millis(2026, 5, 30) + 86399000, term.getEnd());
		tab(main, 4);
		// The row shows the description and the start date.
		assertEquals(List.of("Spring Starts 2 FEB 2026"), rows(list(main)));

		click(list(main), 0);
		edit = next(main, EditTermActivity.class);
		assertEquals(2, ((DatePicker) edit.findViewById(R.id.date_starts)).getDayOfMonth());
		((EditText) edit.findViewById(R.id.edit_description)).setText("Spring 2026");
		menu(edit, R.id.menu_accept);
		assertEquals("Spring 2026", db.getTerm(term.getId()).getDescription());
		// Saving again without touching the dates must keep the stored end, not reset it to
		// midnight.
		assertEquals(term.getEnd(), db.getTerm(term.getId()).getEnd());

		edit = start(EditTermActivity.class, new android.content.Intent().putExtra("term_id", term.getId()));
		menu(edit, R.id.menu_delete);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(db.getAllTerms().isEmpty());
	}

	@Test
	public void occurrenceListsTipTheFirstMissingThingAndFilterActiveTerms() {
		MainActivity main = start(MainActivity.class, null);
		tab(main, 2);
		// With no course the tip is tip_no_occurences_content_c. Once a course exists it becomes
		// tip_no_occurences_content_t.
		assertTrue(texts(main.findViewById(R.id.layout_tip)).contains(main.getString(R.string.tip_no_occurences_content_c)));
		db.insertCourse("Physics");
		tab(main, 3);
		tab(main, 2);
		assertTrue(texts(main.findViewById(R.id.layout_tip)).contains(main.getString(R.string.tip_no_occurences_content_t)));

		activeOccurrence("Chemistry");
		occurrence("Latin", "Old term", millis(2001, 0, 1), millis(2001, 5, 1));
		tab(main, 3);
		tab(main, 2);
		// The All tab lists both occurrences; Active keeps only the one whose term covers now.
		assertEquals(List.of("Chemistry Chemistry term", "Latin Old term"), rows(list(main)));
		tab(main, 1);
		assertEquals(List.of("Chemistry Chemistry term"), rows(list(main)));
		click(list(main), 0);
		// Clicking an occurrence starts a screen carrying its id as occurrence_id.
		assertEquals(db.getAllOccurrences().get(0).getId(), shadowOf(main).getNextStartedActivity().getIntExtra("occurrence_id", 0));
	}

	@Test
	public void leavingAnEditScreenAfterAChangeAsksFirst() {
		EditCourseActivity edit = start(EditCourseActivity.class, null);
		// An untouched form closes on Back without asking.
		edit.onBackPressed();
		assertTrue(edit.isFinishing());

		edit = start(EditCourseActivity.class, null);
		((EditText) edit.findViewById(R.id.edit_title)).setText("Physics");
		menu(edit, R.id.menu_cancel);
		assertEquals(edit.getString(R.string.title_discard_changes), shadowOf(dialog()).getTitle());
		// Declining the prompt keeps the screen and the typed title. Confirming on Back then
		// closes it without saving anything.
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(edit.isFinishing());
		edit.onBackPressed();
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(edit.isFinishing());
		assertTrue(db.getAllCourses().isEmpty());
	}

	@Test
	public void backupsAreWrittenToAFolderAndRestoredIncludingOlderSchemas() throws Exception {
		java.io.File folder = folder("backups");
		db.insertCourse("Physics");
		MainActivity main = start(MainActivity.class, null);
		menu(main, R.id.menu_backup);
		choose(main, "backups/", "[Choose this folder]");
		java.io.File[] backups = folder.listFiles();
		assertEquals(1, backups.length);
		// Backups are named attendance_backup, a number, then .db.
		assertTrue(backups[0].getName().matches("attendance_backup\\.\\d+\\.db"));

		// Restoring replaces the current data, so Algebra, added after the backup, disappears.
		db.insertCourse("Algebra");
		menu(main, R.id.menu_restore);
		choose(main, "backups/", backups[0].getName());
		tab(main, 3);
		assertEquals(List.of("Physics"), rows(list(main)));

		// Builds a version 9 file by hand. Its student_groups and classes lack some columns the
		// current code reads, such as a workgroup.
		java.io.File old = new java.io.File(folder, "version9.db");
		android.database.sqlite.SQLiteDatabase v9 = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(old, null);
		for (String sql : new String[] {
				"CREATE TABLE courses (id integer PRIMARY KEY, title varchar NOT NULL)",
				"CREATE TABLE terms (id integer PRIMARY KEY, description varchar NOT NULL, start long NOT NULL, end long NOT NULL)",
				"CREATE TABLE occurrences (id integer PRIMARY KEY, course integer, term integer)",
				"CREATE TABLE groups (id integer PRIMARY KEY, occurrence integer, name varchar NOT NULL)",
				"CREATE TABLE students (id integer PRIMARY KEY, code varchar UNIQUE, name varchar NOT NULL)",
				"CREATE TABLE student_groups (student integer, groupe integer, graph varchar NOT NULL, PRIMARY KEY (student, groupe))",
				"CREATE TABLE schedules (id integer PRIMARY KEY, groupe integer, day int, hour integer, minute integer)",
				"CREATE TABLE attendance_values (id integer PRIMARY KEY, occurrence integer, description varchar, color varchar)",
				"CREATE TABLE classes (id integer PRIMARY KEY, groupe integer, date long, hour int, minute int, summary varchar, graph varchar, UNIQUE (groupe, date, hour, minute))",
				"CREATE TABLE attendances (class integer, student integer, value integer, PRIMARY KEY (class, student))",
				"INSERT INTO courses VALUES (1, 'Latin')", "INSERT INTO terms VALUES (1, 'Old', 0, 1)",
				"INSERT INTO occurrences VALUES (1, 1, 1)", "INSERT INTO groups VALUES (1, 1, 'Lab A')",
				"INSERT INTO students VALUES (1, '5', 'Ann')", "INSERT INTO student_groups VALUES (1, 1, '')",
				"INSERT INTO classes VALUES (1, 1, 0, 9, 0, '', '')" })
			v9.execSQL(sql);
		// The version number is what marks the file as the older schema when it is restored.
		v9.setVersion(9);
		v9.close();
		menu(main, R.id.menu_restore);
		choose(main, "backups/", "version9.db");
		tab(main, 4);
		tab(main, 3);
		assertEquals(List.of("Latin"), rows(list(main)));
		// Reopening reads the restored and upgraded file.
		db.close();
		db.open();
		// Old rows come back with an empty workgroup and an uncanceled class that counts as
		// active.
		assertEquals("", db.getAllGroupStudents(1).get(0).getWorkgroup());
		assertFalse(db.getAllKlasses(1).get(0).isCanceled());
		assertTrue(db.getAllActiveKlasses(1).size() == 1);
	}

	@Test
	public void settingsSwitchToTwelveHourTimeAndHalfSizePhotos() {
		int occurrence = activeOccurrence("Physics");
		int group = group(occurrence, "Lab A");
		int ann = student(group, "1", "Ann", "");
		// Day 2 is shown as Tuesday, and 15:05 appears as 3:05PM once twelve-hour time is on.
		db.insertSchedule(group, 2, 15, 5, "R1");
		MainActivity main = start(MainActivity.class, null);
		menu(main, R.id.menu_settings);
		com.galroria.attendance.activities.SettingsActivity settings = next(main, com.galroria.attendance.activities.SettingsActivity.class);
		// The first preference row turns twelve-hour time on by clearing pref_time_format, and the
		// second sets pref_photo_half.
		click(settings.getListView(), 0);
		click(settings.getListView(), 1);
		android.content.SharedPreferences preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(settings);
		assertFalse(preferences.getBoolean("pref_time_format", true));
		assertTrue(preferences.getBoolean("pref_photo_half", false));

		com.galroria.attendance.activities.OcorrencesActivity screen = start(com.galroria.attendance.activities.OcorrencesActivity.class,
				new android.content.Intent().putExtra("occurrence_id", occurrence));
		assertTrue(rows(list(screen)).get(0), rows(list(screen)).get(0).contains("3:05PM"));
		tab(screen, 2);
		assertEquals("Tuesday 3:05PM Lab A R1", rows(list(screen)).get(0));
		// Each case is the hour picker, the AM/PM picker with 1 for PM, and a day offset from 1
		// January. 12 AM becomes 0, 12 PM becomes 12 and 3 PM becomes 15, each on its own date, so
		// the classes read back in date order as 0, 12 and 15.
		int[][] cases = { { 12, 0, 0 }, { 12, 1, 12 }, { 3, 1, 15 } };
		for (int[] c : cases) {
			com.galroria.attendance.activities.edit.EditClassActivity edit = start(com.galroria.attendance.activities.edit.EditClassActivity.class,
					new android.content.Intent().putExtra("group_id", group));
			assertEquals(android.view.View.VISIBLE, edit.findViewById(R.id.edit_am_pm).getVisibility());
			((net.simonvt.numberpicker.NumberPicker) edit.findViewById(R.id.edit_hour)).setValue(c[0]);
			((net.simonvt.numberpicker.NumberPicker) edit.findViewById(R.id.edit_am_pm)).setValue(c[1]);
			((DatePicker) edit.findViewById(R.id.edit_date)).updateDate(2026, 0, 1 + c[2]);
			menu(edit, R.id.menu_accept);
		}
		List<Integer> hours = new ArrayList<Integer>();
		for (com.galroria.attendance.data.Klass klass : db.getAllKlasses(group)) hours.add(klass.getHour());
		assertEquals(List.of(0, 12, 15), hours);

		com.galroria.attendance.activities.edit.EditStudentActivity edit = start(com.galroria.attendance.activities.edit.EditStudentActivity.class,
				new android.content.Intent().putExtra("student_id", ann));
		edit.findViewById(R.id.image_photo_from_camera).performClick();
		result(edit, new android.content.Intent().putExtra("data", android.graphics.Bitmap.createBitmap(20, 30, android.graphics.Bitmap.Config.ARGB_8888)));
		menu(edit, R.id.menu_accept);
		byte[] photo = db.getStudent(ann).getPhoto();
		// With half-size photos the camera bitmap is stored 50 high instead of 100.
		assertEquals(50, android.graphics.BitmapFactory.decodeByteArray(photo, 0, photo.length).getHeight());
	}
}
