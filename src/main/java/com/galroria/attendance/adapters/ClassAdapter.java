package com.galroria.attendance.adapters;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galroria.attendance.R;
import com.galroria.attendance.data.Klass;
import com.galroria.attendance.fonts.FontUtils;
import com.galroria.attendance.widgets.AttendanceGraph;

/**
 * One row per Klass showing time, date, group, room, summary and an attendance graph. The MODE
 * decides whether the weekday slot shows the weekday or the course name.
 */
public class ClassAdapter extends ArrayAdapter<Klass> {
	// Context for font handling
	private final Context mContext;
	// List of values to show
	private final Klass[] mValues;
	// Keeps the current mode the adapter is in
	private MODE mMode;
	// Show hour in 24 hour format
	private boolean m24Format;

	/**
	 * Constructs a new ClassAdapter object.
	 * <p>
	 * Sets the member variables
	 * 
	 * @param context
	 *            Context for font handling
	 * @param values
	 *            List of values to show
	 * @param mode
	 *            Mode the adapter is operating in
	 */
	public ClassAdapter(Context context, Klass[] values, MODE mode) {
		super(context, R.layout.row_layout_class, values);
		mContext = context;
		mValues = values;
		mMode = mode;

		// Get the value for the time format
		m24Format = PreferenceManager.getDefaultSharedPreferences(mContext)
				.getBoolean("pref_time_format", true);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflate the layout
		View rowView = convertView;
		Klass klass = mValues[position];
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.row_layout_class, parent, false);
			FontUtils.setRobotoFont(mContext, rowView);
		}

		// Get references to the necessary Views
		TextView classTime = (TextView) rowView.findViewById(R.id.row_time);
		TextView classDay = (TextView) rowView.findViewById(R.id.row_day);
		TextView classWeekday = (TextView) rowView
				.findViewById(R.id.row_weekday);
		TextView classMonth = (TextView) rowView.findViewById(R.id.row_month);
		TextView classGroup = (TextView) rowView.findViewById(R.id.row_group);
		TextView classSummary = (TextView) rowView
				.findViewById(R.id.row_summary);
		LinearLayout layoutSummary = (LinearLayout) rowView
				.findViewById(R.id.layout_summary);
		TextView classRoom = (TextView) rowView.findViewById(R.id.row_room);
		classRoom.setText(klass.getRoom());

		// getWeekday is 1-based: weekday 1 reads WEEKDAYS[0]. A value outside 1..WEEKDAYS.length
		// throws ArrayIndexOutOfBoundsException.
		if (mMode == MODE.SHOW_DAY) {
			// If we are showing days, weekday values should be shown
			classWeekday.setText(Klass.WEEKDAYS[klass.getWeekday() - 1]);
		} else {
			// We are showing courses, course names as weekday values
			classWeekday.setText(klass.getCourseName());
		}

		// m24Format is read once in the constructor, with a default of true. A change to the
		// preference only shows in a new adapter.
		if (m24Format) {
			// If 24 hour time format enabled, use this
			classTime.setText(klass.get24HTimeString());
		} else {
			classTime.setText(klass.get12HTimeString());
		}

		classDay.setText(klass.getDayString());
		classMonth.setText(klass.getMonthString());
		classGroup.setText(klass.getGroupName());

		// getSummary must not be null. VISIBLE is set again in the else branch because a recycled
		// row may have been hidden.
		if (klass.getSummary().trim().equals("")) {
			layoutSummary.setVisibility(View.GONE);
		} else {
			layoutSummary.setVisibility(View.VISIBLE);
			classSummary.setText(klass.getSummary());
		}

		AttendanceGraph graph = (AttendanceGraph) rowView
				.findViewById(R.id.graph_class);

		// Reset the graph to an empty graph
		graph.reset();
		// Set into graph style
		graph.setStyle(AttendanceGraph.STACK);

		// The graph was reset above, so a recycled row never keeps colors from its previous class.
		// An id of 0 marks a class without an id.
		if (klass.getId() != 0) {
			// A class with some ID
			if (klass.isCanceled()) {
				graph.setState(AttendanceGraph.STATE.CANCELED);
			} else {
				// Fill up the graph
				String[] cGraphs = klass.getGraph().split("\\|");
				// The graph string is "color,count" entries joined by "|". For example,
				// "#00FF00,3|#FF0000,1" adds weights 3 and 1. An entry without exactly two parts
				// is skipped, and a non-numeric count throws NumberFormatException.
				for (String cGraph : cGraphs) {
					String[] components = cGraph.split(",");
					if (components.length == 2) {
						graph.addColor(components[0],
								Integer.valueOf(components[1]));
					}
				}
			}
		} else {
			// Class without ID
			graph.setState(AttendanceGraph.STATE.NOID);
		}

		// Return an object containing the current view
		return rowView;
	}

	/**
	 * SHOW_DAY puts the weekday name in the weekday slot, and SHOW_COURSE puts the course name
	 * there.
	 */
	public enum MODE {
		SHOW_DAY, SHOW_COURSE
	}
}
