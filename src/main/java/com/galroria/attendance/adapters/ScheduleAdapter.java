package com.galroria.attendance.adapters;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galroria.attendance.R;
import com.galroria.attendance.data.Schedule;
import com.galroria.attendance.fonts.FontUtils;

/**
 * One row per Schedule: weekday, time, group name and room.
 */
public class ScheduleAdapter extends ArrayAdapter<Schedule>{
	// Context for font handling
	private final Context context;
	// List of values to show
	private final Schedule[] values;
	// Value of user time format setting
	private boolean m24Format;

	/**
	 * Constructs a new ScheduleAdapter object.
	 * <p>
	 * Sets the member variables.
	 * 
	 * @param context
	 *            Context for font handling
	 * @param values
	 *            List of values to show
	 */
	public ScheduleAdapter(Context context, Schedule[] values) {
		super(context, R.layout.row_layout_schedule, values);
		this.context = context;
		this.values = values;
		// Get value for time format setting
		m24Format = PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("pref_time_format", true);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflate the layout
		View rowView = convertView;
		Schedule schedule = values[position];
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.row_layout_schedule, parent,
					false);
			FontUtils.setRobotoFont(getContext(), rowView);
		}

		// Get references to the necessary Views
		TextView textWeekday = (TextView) rowView.findViewById(R.id.row_weekday);
		TextView textTime = (TextView) rowView.findViewById(R.id.row_time);
		TextView textGroup = (TextView) rowView.findViewById(R.id.row_group);
		TextView textRoom = (TextView) rowView.findViewById(R.id.row_room);

		// Set column values of the row layout
		textWeekday.setText(schedule.getWeekday());
		// Uses the same preference key and default as ClassAdapter, read once in the constructor.
		if (m24Format) {
			textTime.setText(schedule.get24HTime());
		} else {
			// The AM/PM string is appended directly to the 12-hour value with no separator in
			// between.
			textTime.setText(schedule.get12HTime()
					+ schedule.getAMPMString());
		}
		// getGroup must not be null for any schedule shown.
		textGroup.setText(schedule.getGroup().getName());
		textRoom.setText(schedule.getRoom());
		return rowView;
	}
}
