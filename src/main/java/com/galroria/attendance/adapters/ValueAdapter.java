package com.galroria.attendance.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galroria.attendance.R;
import com.galroria.attendance.data.Value;
import com.galroria.attendance.fonts.FontUtils;

import java.util.List;

/**
 * Editable list of Values, each with a delete button that asks for confirmation. It is backed by a
 * List so entries can be removed.
 */
public class ValueAdapter extends ArrayAdapter<Value> {
	// Context for font handling
	private final Context mContext;
	// List of values to show
	private final List<Value> values;

	/**
	 * Constructs a new ValueAdapter object.
	 * <p>
	 * Sets the member variables.
	 * 
	 * @param context
	 *            Context for font handling
	 * @param values
	 *            List of values to show
	 */
	public ValueAdapter(Context context, List<Value> values) {
		super(context, R.layout.row_layout_value, values);
		mContext = context;
		this.values = values;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflate the layout
		View rowView = convertView;
		Value value = values.get(position);
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Unlike the other adapters, no font is applied to these rows. Only the delete dialog
			// gets one.
			rowView = inflater.inflate(R.layout.row_layout_value, parent, false);
		}

		// Get references to the necessary Views
		TextView textDescription = (TextView) rowView
				.findViewById(R.id.row_description);
		View viewColor = rowView.findViewById(R.id.row_color);
		// A new listener is set on every bind, so the captured position always refers to the row's
		// current item.
		ImageView imageRemove = (ImageView) rowView
				.findViewById(R.id.row_remove);

		// Set OnClickListener for the remove button
		imageRemove.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Show a delete confirmation dialog
				final AlertDialog dialog = new AlertDialog.Builder(mContext)
						.setTitle(R.string.title_delete_value)
						.setMessage(R.string.message_delete_value)
						.setPositiveButton(R.string.button_delete,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// This removes from the same list passed to super, which
										// ArrayAdapter uses directly. notifyDataSetChanged then
										// rebinds the rows with shifted positions.
										values.remove(position);
										notifyDataSetChanged();
									}
								})
						.setNegativeButton(R.string.button_cancel, null)
						.create();
				
				dialog.show();
				// Applied after show() because AlertDialog builds its content views when it is
				// shown.
				FontUtils.setRobotoFont(mContext, dialog.getWindow()
						.getDecorView());
			}
		});

		// Set column values of the row layout
		textDescription.setText(value.getDescription());
		// Color.parseColor throws IllegalArgumentException if a stored color string cannot be
		// parsed.
		viewColor.setBackgroundColor(Color.parseColor(value.getColor()));
		return rowView;
	}
}
