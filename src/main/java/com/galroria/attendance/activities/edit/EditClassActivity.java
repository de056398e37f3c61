/*
 * Screen that adds or edits a class: its group, date, room, hour and minute. onCreate takes the
 * starting values from the database when a class id is given, and otherwise from the intent
 * extras, resolving the occurrence from the group when needed. It then fills the pickers in either
 * 24-hour or 12-hour form and only after that attaches the change listeners. On accept it rebuilds
 * the date and the 0-23 hour from the pickers, and then inserts or updates the class. Inserting a
 * rescheduled class also stores a second row copied from the class passed as "to_cancel".
 */
package com.galroria.attendance.activities.edit;

import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.galroria.attendance.R;
import com.galroria.attendance.adapters.ItemSpinnerAdapter;
import com.galroria.attendance.data.Group;
import com.galroria.attendance.data.Klass;
import com.galroria.attendance.database.DatabaseManager;
import com.galroria.attendance.fonts.FontUtils;

import java.util.Calendar;
import java.util.List;

import net.simonvt.datepicker.DatePicker;
import net.simonvt.numberpicker.NumberPicker;

public class EditClassActivity extends EditActivity {
	
	//Class information
	private int mOccurrenceId;
	private int mGroupId;
	private int mClassId;
	private long mDate;
	private String mRoom;
	private int mMinute;
	private int m24Hour;
	private int m12Hour;
	private int mAMPM;
	/**
	 * Class passed as "to_cancel". When a new class is saved and this one's id is 0, a copy of it
	 * is inserted with the boolean argument set to true.
	 */
	private Klass mToCancel;
	
	private DatabaseManager mDatabase;
	
	/**
	 * Comes from the "pref_time_format" preference and defaults to true. It sets the hour picker's
	 * range, whether the AM/PM picker is shown, and how getHourValue converts the hour.
	 */
	private boolean m24Format;//is the time format 24h or 12h
	
	// Layout elements
	private Spinner mGroupSpinner;
	private EditText mEditRoom;
	private DatePicker mDatePicker;
	private NumberPicker mHourPicker;
	private NumberPicker mMinutePicker;
	private NumberPicker mAmPmPicker;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		//hide the title bar below API 14
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edit_class);
		//Read the intent data
		mGroupId = getIntent().getIntExtra("group_id", 0);
		mOccurrenceId = getIntent().getIntExtra("occurrence_id", 0);
		mClassId = getIntent().getIntExtra("class_id", 0);
		mToCancel = (Klass) getIntent().getSerializableExtra("to_cancel");
		//Time Format
		m24Format =
				PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_time_format", true);
		//Find the views
		mGroupSpinner = (Spinner) findViewById(R.id.spinner_group);
		mEditRoom = (EditText) findViewById(R.id.edit_room);
		mDatePicker = (DatePicker) findViewById(R.id.edit_date);
		mHourPicker = (NumberPicker) findViewById(R.id.edit_hour);
		mMinutePicker = (NumberPicker) findViewById(R.id.edit_minute);
		mAmPmPicker = (NumberPicker) findViewById(R.id.edit_am_pm);
		//Database
		mDatabase = new DatabaseManager(this);
		//If new class is to be added and one group is given
		//disable selection
		if (mClassId == 0 && mGroupId != 0) mGroupSpinner.setEnabled(false);
		//Set up class data
		if (mClassId != 0) {
			//Load the class from the database
			mDatabase.open();
			Klass klass = mDatabase.getKlass(mClassId);
			mOccurrenceId = klass.getOccurrenceId();
			mGroupId = klass.getGroupId();
			mRoom = klass.getRoom();
			mDate = klass.getDate();
			m24Hour = klass.get24FHour();
			m12Hour = klass.get12FHour();
			mAMPM = klass.getAMPM();
			mMinute = klass.getMinute();
			mDatabase.close();
		} else {
			// Without a class id, the occurrence comes from the group when one is given. Otherwise
			// the intent's occurrence_id has to be nonzero.
			if (mGroupId != 0){
				//Read the occurrence from the database
				mDatabase.open();
				Group group = mDatabase.getGroup(mGroupId);
				mOccurrenceId = group.getOccurrence().getId();
				mDatabase.close();
			} else if (mOccurrenceId == 0){
				finish();
			}
			// A new class takes its defaults from optional extras: the date falls back to now, and
			// the time fields fall back to 0.
			mRoom = getIntent().getStringExtra("room");
			//set currentDate as default
			mDate = getIntent().getLongExtra("date",
					Calendar.getInstance().getTimeInMillis());
			//Time from the intent
			m24Hour = getIntent().getIntExtra("24_hour", 0);
			m12Hour = getIntent().getIntExtra("12_hour", 0);
			mAMPM = getIntent().getIntExtra("am_pm", 0);
			mMinute = getIntent().getIntExtra("minute", 0);
		}
		
		if (mOccurrenceId == 0) finish();//stop if there's no occurrence
		//show actionbar button as up button
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		//Init hour number picker
		if (m24Format) mHourPicker.setMaxValue(23);
		else{
			mHourPicker.setMaxValue(12);
			mHourPicker.setMinValue(1);
		}
		//Init minute number picker
		mMinutePicker.setMaxValue(11);
		mMinutePicker.setDisplayedValues(new String[]{
				"00", "05", "10", "15", "20", "25",
				"30", "35", "40", "45", "50", "55"
				});
		//Adjust the am pm picker
		if (m24Format) mAmPmPicker.setVisibility(NumberPicker.GONE);
		else {
			mAmPmPicker.setMaxValue(1);
			mAmPmPicker.setDisplayedValues(new String[] {"AM", "PM"});
		}
		//Set up the spinner
		//Read the groups from database
		mDatabase.open();
		List<Group> groups = mDatabase.getAllGroups(mOccurrenceId);
		mDatabase.close();
		//Set up spinner adapter
		mGroupSpinner.setAdapter(new ItemSpinnerAdapter(this, groups));
		//Check if group is on groups
		for (Group group: groups)
			if (group.getId() == mGroupId) mGroupSpinner.setSelection(groups.indexOf(group));
		//filling information
		if (mClassId == 0) setTitle(R.string.title_extra_class);
		mEditRoom.setText(mRoom);
		//calendar with given time
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(mDate);
		mDatePicker.init(
				calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), this);
		if (m24Format) mHourPicker.setValue(m24Hour);
		else {
			mHourPicker.setValue(m12Hour);
			mAmPmPicker.setValue(mAMPM);
		}
		// Integer division rounds down to the step. Minute 37 gives index 7, which is shown as
		// "35" and saved back as 35.
		mMinutePicker.setValue(mMinute/5);
		//Listen to changes
		mHourPicker.setOnValueChangedListener(this);
		mMinutePicker.setOnValueChangedListener(this);
		mAmPmPicker.setOnValueChangedListener(this);
		// The spinner listener is registered in a runnable posted to the view's queue. It
		// therefore runs after this setup returns, not at the setSelection call above.
		mGroupSpinner.post(new Runnable() {
			@Override
			public void run() {//set the listener to enter here when changed
				mGroupSpinner.setOnItemSelectedListener(EditClassActivity.this);
			}
		});
		mEditRoom.addTextChangedListener(this);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		//Set Roboto font to the window
		View view = this.getWindow().getDecorView(); 
		FontUtils.setRobotoFont(this, view);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		//Inflate the menu
		getSupportMenuInflater().inflate(R.menu.activity_edit, menu);
		//Disable delete button
		menu.removeItem(R.id.menu_delete);
		return true;
	}
	
	@Override
	public void onBackPressed() {
		cancelEdition();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_accept:

			// Read the date
			Calendar calendar = Calendar.getInstance();
			// clear() zeroes the time fields, so the stored date is midnight of the picked day in
			// the default time zone. Hour and minute are stored separately.
			calendar.clear();
			calendar.set(
					mDatePicker.getYear(),
					mDatePicker.getMonth(),
					mDatePicker.getDayOfMonth());
			// Insert / update into database
			DatabaseManager database = new DatabaseManager(this);
			try {
				database.open();
				// A new class is inserted under the spinner's group with an empty summary and the
				// flag false. An existing class has its group, date, time and room updated, and
				// its summary is not passed.
				if (mClassId == 0) {
					database.insertClass(
							((Group) mGroupSpinner.getSelectedItem()).getId(),
							calendar.getTimeInMillis(),
							getHourValue(),
							mMinutePicker.getValue() * 5,
							"",
							false,
							mEditRoom.getText().toString());
					//It was a rescheduled class
					if (mToCancel != null && mToCancel.getId() == 0)
						database.insertClass(
								mToCancel.getGroupId(),
								mToCancel.getDate(),
								mToCancel.getHour(),
								mToCancel.getMinute(),
								mToCancel.getSummary(),
								true,
								mToCancel.getRoom());
				} else database.updateClass(
						mClassId,
						((Group) mGroupSpinner.getSelectedItem()).getId(),
						calendar.getTimeInMillis(),
						getHourValue(),
						mMinutePicker.getValue() * 5,
						mEditRoom.getText().toString()
						);
				database.close();
				finish();
			} catch (Exception e) {
				// On any exception the toast is shown and finish() is skipped, so the form stays
				// open and can be saved again.
				Toast.makeText(this, "Error updating class", Toast.LENGTH_SHORT).show();
			} finally {
				database.close();
			}
			break;
		
		case R.id.menu_cancel:
			cancelEdition();
			break;

		case android.R.id.home:
			cancelEdition();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Returns a 0-23 hour. In 12-hour mode the AM/PM picker is 0 for AM and 1 for PM. So 12 AM
	 * gives 0 and 12 PM gives 12, and any other hour adds 12 for PM: 3 PM gives 15 and 11 AM gives
	 * 11.
	 */
	private int getHourValue() {
		if (m24Format) return mHourPicker.getValue();
		else {
			if (mHourPicker.getValue() == 12 && 
					mAmPmPicker.getValue() == 0) return 0;
			else if (mHourPicker.getValue() == 12 &&
					mAmPmPicker.getValue() == 1) return 12;
			else return mHourPicker.getValue() + mAmPmPicker.getValue() * 12;
		}
	}
}
