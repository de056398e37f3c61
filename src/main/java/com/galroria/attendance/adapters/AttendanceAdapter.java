package com.galroria.attendance.adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galroria.attendance.R;
import com.galroria.attendance.data.Attendance;
import com.galroria.attendance.data.StudentGraph;
import com.galroria.attendance.data.Value;
import com.galroria.attendance.fonts.FontUtils;
import com.galroria.attendance.widgets.AttendanceGraph;

import java.util.List;

/**
 * One row per Attendance: student photo, name and workgroup, a note icon, an attendance graph and
 * a colored label for the perceived attendance value.
 */
public class AttendanceAdapter extends ArrayAdapter<Attendance> {
	// Context for font handling
	private final Context mContext;
	// List of values to show
	private final Attendance[] mValues;

	/**
	 * Constructs a new AttendanceAdapter object.
	 * <p>
	 * Sets the member variables.
	 * 
	 * @param context
	 *            Context for font handling
	 * @param values
	 *            List of values to show
	 */
	public AttendanceAdapter(Context context, Attendance[] values) {
		super(context, R.layout.row_layout_student_attendance, values);
		mContext = context;
		mValues = values;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflate the layout
		View rowView = convertView;
		// Rows are read from mValues, the same array handed to super, so positions match the
		// counts ArrayAdapter reports.
		Attendance attendance = mValues[position];
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(
					R.layout.row_layout_student_attendance, parent, false);
			// Fonts are applied only to freshly inflated rows; a recycled row keeps the fonts set
			// when it was created.
			FontUtils.setRobotoFont(mContext, rowView);
		}

		// Get references to the necessary Views
		TextView studentName = (TextView) rowView.findViewById(R.id.text_name);
		TextView studentWorkgroup = (TextView) rowView
				.findViewById(R.id.text_workgroup);
		TextView attendanceColor = (TextView) rowView
				.findViewById(R.id.text_color);

		ImageView imagePhoto = (ImageView) rowView
				.findViewById(R.id.image_photo);
		ImageView imageNote = (ImageView) rowView.findViewById(R.id.image_note);
		AttendanceGraph graph = (AttendanceGraph) rowView
				.findViewById(R.id.graph_attendance);

		// Set note visibility depending on note content
		if (attendance.getNote() != null
				&& attendance.getNote().trim().length() != 0) {
			imageNote.setVisibility(View.VISIBLE);
		} else {
			imageNote.setVisibility(View.GONE);
		}

		// Set up the graph
		List<StudentGraph> sGraphs = attendance.getStudent().getGraphs();
		// The graph is reset on every pass, so the drawn colors come from the last StudentGraph in
		// the list.
		for (StudentGraph sGraph : sGraphs) {
			graph.setStyle(AttendanceGraph.BLOCK);
			graph.reset();
			// Values are pipe-separated colors; split takes a regex, so the pipe must be escaped.
			// "#FF0000||#00FF00|" yields "#FF0000", "", "#00FF00", and the trailing empty entry is
			// dropped by split.
			String[] colors = sGraph.getValues().split("\\|");
			for (String color : colors) {
				if (!color.trim().equals("")) {
					// Every non-blank color gets weight 1.
					graph.addColor(color, 1);
				}
			}
		}

		// Set photo to student photo or a default silhouette
		if (attendance.getStudent().getPhoto() != null) {
			// BitmapFactory.decodeByteArray returns null for bytes it cannot decode.
			imagePhoto.setImageBitmap(BitmapFactory.decodeByteArray(attendance
					.getStudent().getPhoto(), 0, attendance.getStudent()
					.getPhoto().length));
		} else {
			imagePhoto.setImageResource(R.drawable.student);
		}

		// Set column values of the row layout
		studentName.setText(attendance.getStudent().getName());
		studentWorkgroup.setText(attendance.getStudent().getWorkgroup());
		// Color.parseColor throws IllegalArgumentException on a string it cannot parse, so both
		// NO_COLOR and stored value colors must be valid color strings.
		if (attendance.getValue() == null) {
			// No value set, use the default color
			attendanceColor.setBackgroundColor(Color
					.parseColor(Value.NO_COLOR));
			attendanceColor.setText("Unknown");
		} else {
			// Set the color of the perceived attendance
			attendanceColor.setBackgroundColor(Color.parseColor(attendance
					.getValue().getColor()));
			attendanceColor.setText(attendance.getValue().getText());
		}

		// Return an object containing the current view
		return rowView;
	}
}
