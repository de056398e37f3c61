/*
 * Edits one weekly schedule entry of an occurrence: its group, weekday, start time and room. An
 * occurrence id is required, and a schedule id of zero means a new entry. The pref_time_format
 * preference chooses between a 24-hour picker and a 12-hour picker plus an AM/PM picker, but the
 * database always receives a 0 to 23 hour built by getHourValue. The minute picker works in
 * five-minute steps, multiplied by five on save and divided by five on load. Accept inserts or
 * updates, delete removes the entry, and both close the screen.
 */
package com.galroria.attendance.activities.edit;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Spinner;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.galroria.attendance.R;
import com.galroria.attendance.adapters.ItemSpinnerAdapter;
import com.galroria.attendance.data.Group;
import com.galroria.attendance.data.Item;
import com.galroria.attendance.data.Schedule;
import com.galroria.attendance.database.DatabaseManager;
import com.galroria.attendance.fonts.FontUtils;

import java.util.List;

import net.simonvt.numberpicker.NumberPicker;

public class EditScheduleActivity extends EditActivity {

	private EditText mEditRoom;
	private NumberPicker mDayPicker, mHourPicker, mAmPmPicker, mMinutePicker;
	private Spinner mGroupSpinner;

	private int mOccurrenceId, mScheduleId;

	/**
	 * True shows hours 0 to 23 with no AM/PM picker; false shows 1 to 12 plus AM/PM; read from
	 * preferences with 24-hour as the default.
	 */
	private boolean m24Format;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		setContentView(R.layout.edit_schedule);

		mOccurrenceId = getIntent().getIntExtra("occurrence_id", 0);
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		m24Format = preferences.getBoolean("pref_time_format", true);
		// A schedule only exists under an occurrence, so the screen closes without one.
		if (mOccurrenceId == 0) {
			finish();
		}
		mScheduleId = getIntent().getIntExtra("schedule_id", 0);

		ActionBar bar = getSupportActionBar();
		bar.setDisplayHomeAsUpEnabled(true);

		mEditRoom = (EditText) findViewById(R.id.edit_room);
		mDayPicker = (NumberPicker) findViewById(R.id.edit_day);
		// Index 0 is Sunday through 6 for Saturday; this index is what gets stored as the day.
		mDayPicker.setMaxValue(6);
		mDayPicker.setDisplayedValues(new String[] { "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday" });
		mHourPicker = (NumberPicker) findViewById(R.id.edit_hour);

		if (m24Format) {
			mHourPicker.setMaxValue(23);
		} else {
			mHourPicker.setMaxValue(12);
			mHourPicker.setMinValue(1);
		}
		mMinutePicker = (NumberPicker) findViewById(R.id.edit_minute);
		// Twelve indexes, one per five-minute step; index 7 shows "35" and is saved as 35 minutes.
		mMinutePicker.setMaxValue(11);
		mMinutePicker.setDisplayedValues(new String[] { "00", "05", "10", "15", "20", "25", "30", "35", "40", "45", "50", "55" });

		mAmPmPicker = (NumberPicker) findViewById(R.id.edit_am_pm);
		if (m24Format) {
			mAmPmPicker.setVisibility(View.GONE);
		} else {
			mAmPmPicker.setMaxValue(1);
			mAmPmPicker.setDisplayedValues(new String[] { "AM", "PM" });
		}

		mGroupSpinner = (Spinner) findViewById(R.id.spinner_group);
		// Get all the groups
		DatabaseManager database = new DatabaseManager(this);
		database.open();
		// Only the groups of this occurrence are offered.
		List<Group> groups = database.getAllGroups(mOccurrenceId);
		database.close();
		// Set the values
		mGroupSpinner.setAdapter(new ItemSpinnerAdapter(this, groups));

		if (mScheduleId != 0) {
			// The same manager is reopened to read the schedule being edited.
			database.open();
			Schedule schedule = database.getSchedule(mScheduleId);
			for (int i = 0; i < mGroupSpinner.getAdapter().getCount(); i++) {
				// Selects the stored group by matching ids; with no match the first entry stays
				// selected.
				if (((Item) mGroupSpinner.getAdapter().getItem(i)).getId() == schedule.getGroup().getId()) {
					mGroupSpinner.setSelection(i);
				}
			}
			mDayPicker.setValue(schedule.getDay());

			if (m24Format) {
				mHourPicker.setValue(schedule.get24FHour());
			} else {
				mHourPicker.setValue(schedule.get12FHour());
				mAmPmPicker.setValue(schedule.getAMPM());
			}

			// Integer division rounds down to a five-minute step, so a stored 37 selects index 7,
			// shown as 35.
			mMinutePicker.setValue(schedule.getMinute() / 5);
			mEditRoom.setText(schedule.getRoom());

			database.close();
		} else {
			setTitle(R.string.title_new_schedule);
		}

		mDayPicker.setOnValueChangedListener(this);
		mHourPicker.setOnValueChangedListener(this);
		mMinutePicker.setOnValueChangedListener(this);

		// Attach the listener only after the initial selection has been applied
		mGroupSpinner.post(new Runnable() {
			@Override
			public void run() {
				mGroupSpinner.setOnItemSelectedListener(EditScheduleActivity.this);
			}
		});

		mEditRoom.addTextChangedListener(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Apply custom fonts
		FontUtils.setRobotoFont(this, getWindow().getDecorView());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.activity_edit, menu);
		// Delete is offered only for a schedule that already exists.
		if (mScheduleId == 0) {
			menu.removeItem(R.id.menu_delete);
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		cancelEdition();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				cancelEdition();
				break;
			case R.id.menu_cancel:
				cancelEdition();
				break;
			case R.id.menu_delete:
				DatabaseManager database = new DatabaseManager(this);
				database.open();
				database.deleteSchedule(mScheduleId);
				database.close();
				finish();
				break;
			case R.id.menu_accept:
				// The variable declared in the delete case is in scope here but unassigned on this
				// path, so it is assigned again.
				database = new DatabaseManager(this);
				database.open();
				if (mScheduleId == 0) {
					// The minute picker index goes back to minutes by multiplying by five.
					database.insertSchedule(((Group) mGroupSpinner.getSelectedItem()).getId(), mDayPicker.getValue(), getHourValue(), mMinutePicker.getValue() * 5, mEditRoom.getText().toString());
				} else {
					database.updateSchedule(mScheduleId, ((Group) mGroupSpinner.getSelectedItem()).getId(), mDayPicker.getValue(), getHourValue(), mMinutePicker.getValue() * 5, mEditRoom.getText().toString());
				}
				database.close();
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Converts the pickers into a 0 to 23 hour. In 24-hour mode the picker already holds it; in
	 * 12-hour mode 12 AM gives 0, 12 PM gives 12, and any other hour adds 12 for PM, so 3 PM
	 * becomes 3 + 1 * 12 = 15 while 3 AM stays 3.
	 */
	private int getHourValue() {
		int hour;
		if (m24Format) {
			hour = mHourPicker.getValue();
		} else {
			if (mHourPicker.getValue() == 12 && mAmPmPicker.getValue() == 0) {
				hour = 0;
			} else if (mHourPicker.getValue() == 12 && mAmPmPicker.getValue() == 1) {
				hour = 12;
			} else {
				hour = mHourPicker.getValue() + mAmPmPicker.getValue() * 12;
			}
		}
		return hour;
	}

}
