package com.galroria.attendance;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.galroria.attendance.database.DatabaseManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Helpers shared by the tests: a database to make data with, and the user's steps (start a
 * screen, pick a tab or menu item, answer a dialog, read the screen).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected DatabaseManager db;

	@Before
	public void openDatabase() {
		db = new DatabaseManager(RuntimeEnvironment.getApplication());
		db.open();
	}

	@After
	public void closeDatabase() {
		db.close();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for background work, such as an AsyncTask, running the main looper meanwhile. */
	protected static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			idle();
		}
		org.junit.Assert.assertTrue(done.getAsBoolean());
	}

	/** A folder under the external storage, where the file chooser starts. */
	protected static java.io.File folder(String name) {
		java.io.File folder = new java.io.File(android.os.Environment.getExternalStorageDirectory(), name);
		folder.mkdirs();
		return folder;
	}

	/** Walks the file chooser that the activity started to the named entry and taps it. */
	protected static void choose(Activity from, String... names) {
		com.ipaulpro.afilechooser.FileChooserActivity chooser = next(from, com.ipaulpro.afilechooser.FileChooserActivity.class);
		for (String name : names) {
			int position = 0;
			for (int i = 0; i < chooser.getListAdapter().getCount(); i++)
				if (chooser.getListAdapter().getItem(i).toString().equals(name)) position = i;
			click(chooser.getListView(), position);
		}
		result(chooser, from);
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> started = Robolectric.buildActivity(type, intent).setup();
		controller = started;
		idle();
		return started.get();
	}

	/** Starts the activity that the given one asked for last, as the system would. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
		started = intent;
		return start(type, intent);
	}

	private static Intent started;

	/** Drives the activity started last through its lifecycle. */
	protected static ActivityController<?> controller;

	/** Hands what the finished activity set as its result back to the one that started it. */
	protected static void result(Activity from, Activity to) {
		shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		idle();
	}

	/** Answers the last request of the activity with a result, as the started screen would. */
	protected static void result(Activity to, Intent data) {
		shadowOf(to).receiveResult(shadowOf(to).getNextStartedActivity(), Activity.RESULT_OK, data);
		idle();
	}

	protected static void menu(Activity activity, int id) {
		shadowOf(activity).clickMenuItem(id);
		idle();
	}

	protected static void tab(SherlockFragmentActivity activity, int index) {
		activity.getSupportActionBar().setSelectedNavigationItem(index);
		idle();
	}

	protected static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.main_list);
	}

	protected static void click(ListView list, int position) {
		list.performItemClick(null, position, list.getItemIdAtPosition(position));
		idle();
	}

	protected static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	protected static void answer(int button) {
		dialog().getButton(button).performClick();
		idle();
	}

	/** Every shown text below the view, in order. */
	protected static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return texts;
	}

	/** Texts of the list's rows, one string a row. */
	protected static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(String.join(" ", texts(list.getAdapter().getView(i, null, list))));
		return rows;
	}

	protected static long millis(int year, int month, int day) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month, day);
		return calendar.getTimeInMillis();
	}

	/** An occurrence of a new course in a new term; returns its id. */
	protected int occurrence(String course, String term, long start, long end) {
		db.insertCourse(course);
		db.insertTerm(term, start, end);
		int courseId = db.getAllCourses().get(db.getAllCourses().size() - 1).getId();
		int termId = 0;
		for (com.galroria.attendance.data.Term t : db.getAllTerms())
			if (t.getDescription().equals(term)) termId = t.getId();
		for (com.galroria.attendance.data.Course c : db.getAllCourses())
			if (c.getTitle().equals(course)) courseId = c.getId();
		return (int) db.insertOccurrence(courseId, termId);
	}

	/** An occurrence whose term holds now. */
	protected int activeOccurrence(String course) {
		long now = System.currentTimeMillis();
		return occurrence(course, course + " term", now - 30L * 86400000, now + 30L * 86400000);
	}

	protected int group(int occurrence, String name) {
		db.insertGroup(name, occurrence);
		for (com.galroria.attendance.data.Group g : db.getAllGroups(occurrence))
			if (g.getName().equals(name)) return g.getId();
		return 0;
	}

	protected int student(int group, String code, String name, String workgroup) {
		int id = (int) db.insertStudent(code, name, null);
		db.addStudentGroup(group, id, workgroup);
		return id;
	}
}
