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
 * Rows with a single line of text taken from an Item.
 */
public class SingleTextAdapter extends ArrayAdapter<Item> {
	// Context for font handling
	private final Context context;
	// List of values to show
	private final Item[] values;

	/**
	 * Constructs a new SingleTextAdapter object.
	 * <p>
	 * Sets the member variables.
	 * 
	 * @param context
	 *            Context for font handling
	 * @param values
	 *            List of values to show
	 */
	public SingleTextAdapter(Context context, Item[] values) {
		super(context, R.layout.row_layout_single_text, values);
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
			rowView = inflater.inflate(R.layout.row_layout_single_text, parent,
					false);
			// getContext() returns the context given to super. The font is applied only when a row
			// is first inflated.
			FontUtils.setRobotoFont(getContext(), rowView);
		}

		// Get references to the necessary Views
		TextView text = (TextView) rowView.findViewById(R.id.row_text);

		// Set column values of the row layout
		text.setText(item.getText());
		return rowView;
	}
}
