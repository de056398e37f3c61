package com.galroria.attendance.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galroria.attendance.R;
import com.galroria.attendance.data.Item;
import com.galroria.attendance.fonts.FontUtils;

/**
 * Rows with a main text and a second text shown in a bubble, both taken from an Item.
 */
public class DoubleTextAdapter extends ArrayAdapter<Item> {
	// Context for font handling
	private final Context context;
	// List of values to show
	private final Item[] values;

	/**
	 * Constructs a new DoubleTextAdapter object.
	 * <p>
	 * Sets the member variables.
	 * 
	 * @param context
	 *            Context for font handling
	 * @param values
	 *            List of values to show
	 */
	public DoubleTextAdapter(Context context, Item[] values) {
		super(context, R.layout.row_layout_text_bubble, values);
		this.context = context;
		this.values = values;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflate the layout
		View rowView = convertView;
		// Rows are read from the same array handed to super, so positions stay in step with the
		// adapter's count.
		Item item = values[position];
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.row_layout_text_bubble, parent,
					false);
			// getContext() returns the context given to super, the same one stored in the field.
			// The font is applied only on fresh inflation.
			FontUtils.setRobotoFont(getContext(), rowView);
		}

		// Get references to the necessary Views
		TextView text1 = (TextView) rowView.findViewById(R.id.row_text);
		TextView text2 = (TextView) rowView.findViewById(R.id.bubble_text);

		// Set column values of the row layout
		text1.setText(item.getText());
		text2.setText(item.getSubtext());
		return rowView;
	}
}
