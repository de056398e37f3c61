/*
 * Base for attendance exporters that run as an AsyncTask: doInBackground hands the two integer
 * parameters to the subclass's exportAttendanceData, and onPostExecute updates the dialog given
 * through setDialog. The first parameter is looked up as a course occurrence and the second as a
 * group. Subclasses build their report from the protected helpers, each of which opens a
 * DatabaseManager, runs one query and closes it. The constructor fixes the file location and
 * column choices that subclasses read.
 */
package com.galroria.attendance.exporter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.galroria.attendance.R;
import com.galroria.attendance.data.Attendance;
import com.galroria.attendance.data.Group;
import com.galroria.attendance.data.Klass;
import com.galroria.attendance.data.Occurrence;
import com.galroria.attendance.data.Schedule;
import com.galroria.attendance.data.Student;
import com.galroria.attendance.data.Term;
import com.galroria.attendance.database.DatabaseManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public abstract class AttendanceExporter extends AsyncTask<Integer, Void, Boolean>  {
	/**
	 * Used both to open DatabaseManager instances and to look up string resources.
	 */
	protected Activity mContext;
	protected File mFolder;
	protected String mFilename;
	protected boolean mShowHeader;
	protected boolean mShowStudentId;
	protected boolean mShowStudentName;
	protected boolean mShowStudentGroup;
	protected boolean mShowStudentWorkgroup;

	/**
	 * Has to be set through setDialog before the task finishes, because onPostExecute uses it
	 * without a null check.
	 */
	private AlertDialog mDialog;
	
	public AttendanceExporter(Activity context, File folder, String filename, boolean showHeader, boolean showStudentId, boolean showStudentName, boolean showStudentGroup, boolean showStudentWorkgroup) {
		mContext = context;	
		mFolder = folder;
		mFilename = filename;
		mShowHeader = showHeader;
		mShowStudentId = showStudentId;
		mShowStudentName = showStudentName;
		mShowStudentGroup = showStudentGroup;		
		mShowStudentWorkgroup = showStudentWorkgroup;		
	}

	/**
	 * Returns whatever the manager returns; both exporters write an empty cell when it is null or
	 * has no value.
	 */
	protected Attendance getAttendance(Student student, Klass klass) {
		DatabaseManager dbm = new DatabaseManager(mContext);
		dbm.open();

		Attendance attendance = dbm.getAttendance(student, klass);
		dbm.close();

		return attendance;
	}

	protected List<Student> getStudents(int gid) {
		DatabaseManager dbm = new DatabaseManager(mContext);
		dbm.open();

		List<Student> students = dbm.getAllGroupStudents(gid);
		dbm.close();

		return students;
	}

	/**
	 * For every day of the term, scheduled slots of group gid with no stored class become unsaved
	 * Klass objects with id 0. The group's stored classes are then added, and everything is sorted
	 * by date, then time.
	 */
	protected List<Klass> getKlasses(int cid, int gid) {
		DatabaseManager dbm = new DatabaseManager(mContext);
		dbm.open();

		// The occurrence supplies the term's date range and the course title given to placeholder
		// classes.
		Occurrence occurrence = dbm.getOccurrence(cid);
		Term term = occurrence.getTerm();
		
		Calendar start = Calendar.getInstance();
		start.setTimeInMillis(term.getStart());

		Calendar end = Calendar.getInstance();
		end.setTimeInMillis(term.getEnd());
		
		// The loop below reads index DAY_OF_WEEK minus one, so Sunday (1) reads index 0 and
		// Saturday (7) index 6.
		List<List<Schedule>> scheds = new ArrayList<List<Schedule>>();
		for(int i = 0; i < 7; i++) {
			scheds.add(dbm.getAllSchedules(occurrence.getId(), i));
		}

		List<Klass> klasses = new ArrayList<Klass>();
		List<Klass> existingKlasses = dbm.getAllKlasses(gid);
		Calendar date = (Calendar)start.clone();
		// Steps one day at a time from the term start, keeping its time of day and excluding the
		// end instant; a term from one Monday 00:00 to the next visits seven days.
		while(date.getTimeInMillis() < end.getTimeInMillis()) {
			List<Schedule> allDaySchedules = scheds.get(date.get(Calendar.DAY_OF_WEEK) - 1);
			for(Schedule s : allDaySchedules) {
				// Schedules are fetched per occurrence, so slots of other groups are skipped here.
				if(gid == s.getGroup().getId()) {
					Klass k = dbm.getKlass(s.getGroup().getId(), date.getTimeInMillis(), s.get24FHour(), s.getMinute());
					// A slot that already has a stored class gets no placeholder; the stored class
					// is added later through existingKlasses.
					if(k == null) {
						k = new Klass(0, date.getTimeInMillis(), s.get24FHour(), s.getMinute(), "", s.getGroup().getId(), s.getGroup().getName(), occurrence.getId(), "", false, s.getRoom(), occurrence.getCourse().getTitle());
						klasses.add(k);
					}
				}
			}
			// Adding to DAY_OF_MONTH rolls over into the next month or year.
			date.add(Calendar.DAY_OF_MONTH, 1);
		}

		dbm.close();

		klasses.addAll(existingKlasses);
		Klass[] arr = klasses.toArray(new Klass[0]);
		// Sorting relies on Klass's own ordering; the sorted array is copied back into the same
		// list.
		Arrays.sort(arr);

		klasses.clear();
		for(int i = 0; i < arr.length; i++) {
			klasses.add(arr[i]);
		}

		return klasses;
	}

	protected Group getGroup(int gid) {
		DatabaseManager dbm = new DatabaseManager(mContext);
		dbm.open();

		Group g = dbm.getGroup(gid);
		dbm.close();

		return g;
	}

	@Override
	protected Boolean doInBackground(Integer... params) {
		// The task has to be executed with at least two integers, or this indexing throws.
		return exportAttendanceData(params[0], params[1]);
	}
	
	public abstract boolean exportAttendanceData(int cid, int gid);
	public abstract Intent getIntent();
	
	public void setDialog(AlertDialog dialog) {
		mDialog = dialog;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		// The progress view is hidden in both cases; the positive button is enabled either way,
		// the neutral one only on success.
		mDialog.findViewById(R.id.progress_export).setVisibility(View.INVISIBLE);
		
		if(result) {
			((TextView)mDialog.findViewById(R.id.text_state)).setText(R.string.message_export_done);
			mDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
			mDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setEnabled(true);
		} else {
			((TextView)mDialog.findViewById(R.id.text_state)).setText(R.string.message_export_failed);
			mDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
		}
	}
}
