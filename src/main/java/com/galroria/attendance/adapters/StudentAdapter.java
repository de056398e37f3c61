package com.galroria.attendance.adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galroria.attendance.R;
import com.galroria.attendance.data.Student;
import com.galroria.attendance.data.StudentGraph;
import com.galroria.attendance.fonts.FontUtils;
import com.galroria.attendance.widgets.AttendanceGraph;

import java.util.List;

/**
 * One row per Student with photo, name, code and one attendance graph per StudentGraph. Inside a
 * group, each graph is labelled with the workgroup rather than the group name.
 */
public class StudentAdapter extends ArrayAdapter<Student> {
	// Context for font handling
	private final Context mContext;
	// List of values to show
	private final Student[] mValues;
	// Indicates if the student list is shown in a group
	private boolean mInsideGroup;

	/**
	 * Constructs a new StudentAdapter object.
	 * <p>
	 * Sets the member variables.
	 * 
	 * @param context
	 *            Context for font handling
	 * @param values
	 *            List of values to show
	 * @param insideGroup
	 *            If we are showing the student list in a group
	 */
	public StudentAdapter(Context context, Student[] values, boolean insideGroup) {
		super(context, R.layout.row_layout_student, values);
		mContext = context;
		mValues = values;
		mInsideGroup = insideGroup;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflate the layout
		View rowView = convertView;
		Student student = mValues[position];
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.row_layout_student, parent,
					false);
			FontUtils.setRobotoFont(mContext, rowView);
		}

		// Get references to the necessary Views
		TextView textName = (TextView) rowView.findViewById(R.id.text_name);
		TextView textCode = (TextView) rowView.findViewById(R.id.text_code);
		ImageView imagePhoto = (ImageView) rowView
				.findViewById(R.id.image_photo);

		// Set column values of the row layout
		textName.setText(student.getName());
		textCode.setText(student.getCode());

		// Set photo to student photo or a default silhouette
		if (student.getPhoto() != null) {
			imagePhoto.setImageBitmap(BitmapFactory.decodeByteArray(student
					.getPhoto(), 0, student.getPhoto().length));
		} else {
			imagePhoto.setImageResource(R.drawable.student);
		}

		// Only the first child of layout_top comes from the row layout. Every later child is a
		// graph added by an earlier bind of this recycled row, so those children are removed
		// before adding new ones.
		LinearLayout layout = (LinearLayout) rowView
				.findViewById(R.id.layout_top);

		// Remove old attendance graphs
		while (layout.getChildCount() > 1) {
			layout.removeViewAt(1);
		}

		List<StudentGraph> sGraphs = student.getGraphs();

		// Go through all graphs belonging to the student
		for (StudentGraph sGraph : sGraphs) {

			// Null entries in the graph list are skipped.
			if (sGraph != null) {
				// Inflated with no parent, so root layout parameters from the XML are not applied.
				// A new view is created on every bind, so its font has to be set here.
				LinearLayout graphLayout = (LinearLayout) LayoutInflater.from(
						mContext).inflate(R.layout.graph_attendance, null);
				AttendanceGraph graph = (AttendanceGraph) graphLayout
						.findViewById(R.id.graph_student);
				TextView textGroup = (TextView) graphLayout
						.findViewById(R.id.text_graph_group);
				FontUtils.setRobotoFont(mContext, textGroup);

				// If student is in a group, show workgroup info, else show
				// group name
				if (mInsideGroup) {
					textGroup.setText(student.getWorkgroup());
				} else {
					textGroup.setText(sGraph.getGroupName());
				}

				// Set graph style and populate with values
				graph.setStyle(AttendanceGraph.BLOCK);
				// Same pipe-separated color format as in AttendanceAdapter. Each non-blank entry
				// gets weight 1.
				String[] colors = sGraph.getValues().split("\\|");
				for (String color : colors) {
					if (!color.trim().equals(""))
						graph.addColor(color, 1);
				}
				// Added after index 0 so the removal loop above clears it on the next bind.
				layout.addView(graphLayout);
			}
		}

		// Return an object containing the current view
		return rowView;
	}
}
