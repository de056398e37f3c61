/*
 * Shows one class's students with their attendance values. From this screen the user can set or
 * clear each value, edit a note per attendance, fill every unset value at once, edit the class
 * summary and cycle the sort order. onResume loads the values and attendances from the database,
 * storing the class first when its id is 0, and builds the adapter that every later handler reads
 * and changes. Each edit opens its own DatabaseManager, writes, closes it, then refreshes the list
 * and the footer. The sort order is kept in shared preferences under student_sort_order, and
 * onPause recomputes class and student graphs.
 */
package com.galroria.attendance.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.galroria.attendance.R;
import com.galroria.attendance.adapters.AttendanceAdapter;
import com.galroria.attendance.comparator.NameComparator;
import com.galroria.attendance.comparator.ValueComparator;
import com.galroria.attendance.comparator.WorkgroupComparator;
import com.galroria.attendance.data.Attendance;
import com.galroria.attendance.data.Klass;
import com.galroria.attendance.data.Student;
import com.galroria.attendance.data.Value;
import com.galroria.attendance.database.DatabaseManager;
import com.galroria.attendance.fonts.FontUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class ClassActivity extends SherlockActivity {
	private ListView mList;
	/**
	 * Values offered for this class's occurrence, loaded in onResume; their indexes match the
	 * dialog rows, so a dialog choice maps straight to mValues.get(which).
	 */
	private List<Value> mValues;
	/**
	 * The class being shown; onResume sets its id after inserting it, and onSaveInstanceState
	 * keeps it across recreation.
	 */
	private Klass mClass;
	private SharedPreferences mPreferences;
	private LinearLayout mTextTipLayout;
	private TextView mTextTipTitle;
	private TextView mTextTipContent;
	/**
	 * Holds one equal-width coloured label per distinct value with its row count, rebuilt by
	 * updateFooter.
	 */
	private LinearLayout mLayoutFooter;
	/**
	 * Declaration order matters: ordinals 0, 1 and 2 match the numbers stored in preferences, and
	 * the sort menu steps through the constants in this order.
	 */
	@SuppressWarnings("unused")
	private enum SORT {
		NAME, WORKGROUP, VALUE
	};

	private SORT mSort = SORT.NAME;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Before Ice Cream Sandwich the window title is hidden; requestWindowFeature has to run
		// before setContentView.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		setContentView(R.layout.single_list_layout);

		// A recreated screen takes the class from its saved state, which keeps the id given when
		// a new class was stored; the intent still holds id 0.
		mClass = (Klass) (savedInstanceState != null ? savedInstanceState.getSerializable("class") : getIntent().getSerializableExtra("class"));
		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		int sort = mPreferences.getInt("student_sort_order", 0);

		// Stored numbers map 0 to NAME, 1 to WORKGROUP and 2 to VALUE; any other number leaves the
		// NAME default.
		if (sort==0) mSort = SORT.NAME;
		if (sort==1) mSort = SORT.WORKGROUP;
		if (sort==2) mSort = SORT.VALUE;

		mList = (ListView) findViewById(R.id.main_list);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, final long id) {

				// On a canceled class a tap only shows a toast; otherwise it offers every value
				// plus a final unknown entry.
				if (!mClass.isCanceled()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							ClassActivity.this);
					// One slot more than mValues, so index mValues.size() is the unknown entry:
					// with three values, choices 0 to 2 pick a value and 3 clears the attendance.
					String[] values = new String[mValues.size() + 1];
					for (Value v : mValues) {
						values[mValues.indexOf(v)] = v.getDescription();
					}
					values[mValues.size()] = getString(R.string.value_unknown);
					builder.setItems(values, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int which) {
							DatabaseManager database = new DatabaseManager(ClassActivity.this);
							Attendance attendance = (Attendance) mList.getItemAtPosition((int) id);
							database.open();
							// Unknown clears both value and note in memory and deletes the stored
							// attendance; any other choice stores the picked value's id for this
							// class and student.
							if (which == mValues.size()) {
								attendance.setValue(null);
								attendance.setNote(null);
								database.removeAttendance(attendance.getKlassId(),attendance.getStudent().getId());
							} else {
								attendance.setValue(mValues.get(which));
								database.insertAttendance(attendance.getKlassId(),attendance.getStudent().getId(),attendance.getValue().getId());
							}
							database.close();

							((AttendanceAdapter) mList.getAdapter()).notifyDataSetChanged();
							// Footer counts are recomputed from the adapter items, which already
							// hold the new value.
							updateFooter();

							// Only the value order depends on the changed field, so only it
							// re-sorts; this also shows the sort toast and rewrites the
							// preference.
							if (mSort == SORT.VALUE)
								updateSortOrder();
						}
					});
					AlertDialog dialog = builder.create();
					dialog.show();
					// The font is applied after show(), once the dialog's views exist.
					FontUtils.setRobotoFont(ClassActivity.this, dialog
							.getWindow().getDecorView());
				}
				else {
					Toast.makeText(ClassActivity.this, R.string.message_class_is_canceled, Toast.LENGTH_SHORT).show();
				}

			}
		});

		// A long press opens a one-entry menu whose only choice edits the note; returning true
		// consumes the press so no normal click follows.
		mList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, final long id) {
				if (mClass.isCanceled()) {
					Toast.makeText(ClassActivity.this, R.string.message_class_is_canceled, Toast.LENGTH_SHORT).show();
				}
				else {
					// Final so the nested dialog listeners can change this same row object.
					final Attendance attendance = (Attendance) mList.getItemAtPosition((int) id);
					AlertDialog.Builder builder = new AlertDialog.Builder(ClassActivity.this);
					String[] options = new String[] { getString(R.string.menu_edit_note) };

					builder.setItems(options, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							final EditText edit = new EditText(ClassActivity.this);
							edit.setText(attendance.getNote());
							edit.setGravity(Gravity.TOP);
							edit.setLines(3);
							new AlertDialog.Builder(ClassActivity.this).setTitle(R.string.title_attendance_note).setView(edit).setPositiveButton(R.string.button_save, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									DatabaseManager database = new DatabaseManager(ClassActivity.this);
									database.open();
									// The in-memory note is set too, so the redraw below shows it
									// without reloading the list.
									attendance.setNote(edit.getText().toString());

									database.updateAttendanceNote(attendance.getKlassId(), attendance.getStudent().getId(), edit.getText().toString());
									database.close();
									((AttendanceAdapter) mList.getAdapter()).notifyDataSetChanged();
								}
							}).setNegativeButton(R.string.button_cancel, null).show();
						}
					});
					builder.show();
				}
				return true;
			}
		});

		mTextTipLayout = (LinearLayout) findViewById(R.id.layout_tip);
		mTextTipTitle = (TextView) findViewById(R.id.text_tip_title);
		mTextTipContent = (TextView) findViewById(R.id.text_tip_content);
		mLayoutFooter = (LinearLayout) findViewById(R.id.layout_footer);

		ActionBar bar = getSupportActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Uses the same "class" key that onCreate reads back.
		outState.putSerializable("class", mClass);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Runs after onCreate has set the content view, so the whole layout gets the font.
		FontUtils.setRobotoFont(this, getWindow().getDecorView());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.activity_class, menu);

		// A summary of only spaces counts as empty and gets the empty-note icon.
		if (mClass.getSummary() != null && !mClass.getSummary().trim().equals("")) {
			menu.findItem(R.id.menu_summary).setIcon(R.drawable.note);
		} else {
			menu.findItem(R.id.menu_summary).setIcon(R.drawable.note_empty);
		}
		
		// The sort icon reflects mSort; the menu is rebuilt after summary or sort changes.
		if (mSort == SORT.NAME) menu.findItem(R.id.menu_sort).setIcon(R.drawable.sort_name);
		if (mSort == SORT.VALUE) menu.findItem(R.id.menu_sort).setIcon(R.drawable.sort_attendance);
		if (mSort == SORT.WORKGROUP) menu.findItem(R.id.menu_sort).setIcon(R.drawable.sort_workgroup);

		return true;
	}

	@Override
	protected void onPause() {
		// Runs updateClassGraphs with this class id and updateStudentGraphs with its group id each
		// time the screen pauses, after all edits made here.
		DatabaseManager database = new DatabaseManager(ClassActivity.this);
		database.open();
		database.updateClassGraphs(mClass.getId());
		database.updateStudentGraphs(mClass.getGroupId());
		database.close();
		super.onPause();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Created once here but opened only inside the summary save handler, which captures it.
		final DatabaseManager database = new DatabaseManager(ClassActivity.this);

		switch (item.getItemId()) {
		case android.R.id.home:
			// Every case, this one included, still reaches super.onOptionsItemSelected at the end.
			finish();
			break;
		case R.id.menu_summary: {
			final EditText edit = new EditText(this);
			edit.setText(mClass.getSummary());
			edit.setGravity(Gravity.TOP);
			edit.setLines(3);
			AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.title_class_topic).setView(edit).setPositiveButton(R.string.button_save, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					// The in-memory class is updated first, so the saved state and the menu icon
					// see the new summary.
					mClass.setSummary(edit.getText().toString());
					database.open();
					database.updateClassSummary(mClass.getId(),mClass.getSummary());
					database.close();
					// invalidateOptionsMenu exists only from Honeycomb on, so earlier versions
					// keep the old icon until the menu is rebuilt.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						invalidateOptionsMenu();
				}
			}).setNegativeButton(R.string.button_cancel, null).create();
			dialog.show();
			FontUtils.setRobotoFont(this, dialog.getWindow().getDecorView());
			break;
		}
		case R.id.menu_sort: {
			// Steps to the next constant and wraps from the last to the first: NAME, WORKGROUP,
			// VALUE, then NAME again.
			if (mSort.ordinal() == SORT.values().length-1) {
				mSort = SORT.values()[0];
			}
			else {
				mSort = SORT.values()[mSort.ordinal()+1];
			}
			// Sorts the list, shows a toast and stores the new order.
			updateSortOrder();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				invalidateOptionsMenu();
			break;
		}
		case R.id.menu_set_remaining: {
			// Unlike the row dialog there is no unknown entry here, so values has exactly
			// mValues.size() items.
			if (mClass.isCanceled()) {
				Toast.makeText(ClassActivity.this, R.string.message_class_is_canceled, Toast.LENGTH_SHORT).show();
				break;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String[] values = new String[mValues.size()];
			for (Value v : mValues) {
				values[mValues.indexOf(v)] = v.getDescription();
			}
			builder.setTitle(R.string.title_set_remaining);
			builder.setItems(values, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					DatabaseManager database = new DatabaseManager(ClassActivity.this);
					database.open();
					// Walks every adapter row and writes only rows whose value is null, leaving
					// rows already set untouched; one open connection serves all the inserts.
					for (int i = 0; i<mList.getAdapter().getCount(); i++) {
						final Attendance attendance = (Attendance) mList.getItemAtPosition(i);
						if (attendance.getValue() == null) {
							attendance.setValue(mValues.get(which));
							database.insertAttendance(attendance.getKlassId(),attendance.getStudent().getId(),attendance.getValue().getId());
						}
					}
					database.close();

					((AttendanceAdapter) mList.getAdapter()).notifyDataSetChanged();
					updateFooter();

					if (mSort == SORT.VALUE)
						updateSortOrder();
				}
			});
			builder.show();
			break;
		}
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Sorts the adapter with the comparator for mSort, shows which order is active and commits its
	 * number; onResume calls it too, so the toast appears on every resume.
	 */
	private void updateSortOrder() {
		if (mSort == SORT.NAME) { 
			((AttendanceAdapter)mList.getAdapter()).sort(new NameComparator());
			Toast.makeText(ClassActivity.this, R.string.sort_name, Toast.LENGTH_SHORT).show();
			Editor edit = mPreferences.edit();
			// commit writes synchronously; onCreate reads this number back.
			edit.putInt("student_sort_order", 0).commit();
		}
		if (mSort == SORT.WORKGROUP) {
			((AttendanceAdapter)mList.getAdapter()).sort(new WorkgroupComparator());
			Toast.makeText(ClassActivity.this, R.string.sort_workgroup, Toast.LENGTH_SHORT).show();
			Editor edit = mPreferences.edit();
			edit.putInt("student_sort_order", 1).commit();
		}
		if (mSort == SORT.VALUE)  {
			((AttendanceAdapter)mList.getAdapter()).sort(new ValueComparator());
			Toast.makeText(ClassActivity.this, R.string.sort_value, Toast.LENGTH_SHORT).show();
			Editor edit = mPreferences.edit();
			edit.putInt("student_sort_order", 2).commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		DatabaseManager database = new DatabaseManager(ClassActivity.this);

		database.open();
		// Values are loaded first because the row dialogs and the set-remaining dialog index into
		// them.
		mValues = database.getAllValues(mClass.getOccurrenceId());

		// An id of 0 marks a class not yet stored. It is inserted as not canceled with its group,
		// date, time, summary and room, and the returned row id, narrowed to int, becomes its id
		// before the attendance lookup below uses it.
		if (mClass.getId() == 0) {
			int id  = (int) database.insertClass(mClass.getGroupId(), mClass.getDate(), mClass.getHour(), mClass.getMinute(),mClass.getSummary(), false, mClass.getRoom());
			mClass.setId(id);
		}

		// Attendances come keyed by student id. Each group student without one gets a blank
		// Attendance with a null value and an empty note, so every student has a row before being
		// marked.
		List<Student> students = database.getAllGroupStudents(mClass.getGroupId());
		Hashtable<Integer,Attendance> values = database.getAllAttendances(mClass.getId());
		for (Student student : students) {
			if (!values.containsKey(student.getId()))
				values.put(student.getId(), new Attendance(student, null, mClass.getId(),""));
		}

		database.close();
		// Hashtable order is arbitrary, so rows get Attendance's natural order before the adapter
		// is built; updateSortOrder then applies the chosen comparator.
		Attendance[] sValues = values.values().toArray(new Attendance[]{});
		Arrays.sort(sValues);

		mList.setAdapter(new AttendanceAdapter(this, sValues));
		// The no-students tip shows only when there are neither group students nor stored
		// attendances.
		if (values.size() == 0) {
			mTextTipTitle.setText(R.string.tip_no_students);
			mTextTipContent.setText(R.string.tip_no_students_class);
			mTextTipLayout.setVisibility(View.VISIBLE);
		} else {
			mTextTipLayout.setVisibility(View.GONE);
		}

		updateFooter();
		updateSortOrder();
	}

	@SuppressLint("UseSparseArrays")
	private void updateFooter() {
		// Counts rows per value id, using 0 for rows without a value; the first row seen for an id
		// supplies its colour and description. For example, rows present, present, unknown give
		// two entries with counts 2 and 1.
		HashMap<Integer, AttendanceData> data = new HashMap<Integer, ClassActivity.AttendanceData>();
		AttendanceAdapter adapter = ((AttendanceAdapter) mList.getAdapter());
		for (int i = 0; i < adapter.getCount(); i++) {
			Attendance attendance  = adapter.getItem(i);
			int id = (attendance.getValue() == null) ? 0 : attendance.getValue().getId();
			if (!data.containsKey(id)) {
				if (attendance.getValue() == null) {
					data.put(id, new AttendanceData(Value.NO_COLOR, getString(R.string.value_unknown)));
				} else {
					data.put(id, new AttendanceData(attendance.getValue().getColor(),attendance.getValue().getDescription()));
				}
			}
			data.get(id).count++;
		}
		// Old labels are cleared first, so repeated calls do not stack them; the new labels follow
		// HashMap key order, not list order.
		mLayoutFooter.removeAllViews();
		for(int id : data.keySet()){
			TextView view = new TextView(this);
			view.setText(data.get(id).description + " ("+ data.get(id).count +")");
			// Color.parseColor needs every value colour, and Value.NO_COLOR, to be a parsable
			// colour string.
			view.setBackgroundColor(Color.parseColor(data.get(id).color));
			view.setTextColor(Color.WHITE);
			view.setGravity(Gravity.CENTER);
			// Width 0 with weight 1 gives each label an equal share of the footer.
			view.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
			view.setPadding(4, 4, 4, 4);
			view.setSingleLine(true);
			view.setEllipsize(TextUtils.TruncateAt.MIDDLE);

			mLayoutFooter.addView(view);
		}
		FontUtils.setRobotoFont(this, mLayoutFooter);
	}

	/**
	 * One footer entry: colour string, label and a count that starts at 0 and rises once per
	 * matching row.
	 */
	class AttendanceData {
		protected String color;
		protected String description;
		protected int count;

		public AttendanceData(String color, String description) {
			this.color = color;
			this.description = description;
			count = 0;
		}
	}
}
