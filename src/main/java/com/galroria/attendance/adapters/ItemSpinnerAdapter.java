package com.galroria.attendance.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galroria.attendance.data.Item;
import com.galroria.attendance.fonts.FontUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner rows that show the text of each Item. getItem gives the Item itself.
 */
public class ItemSpinnerAdapter extends ArrayAdapter<Item> {

	public ItemSpinnerAdapter(Context context, List<? extends Item> values) {
		super(context, android.R.layout.simple_spinner_item, new ArrayList<Item>(values));
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return setText(position, super.getView(position, convertView, parent));
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return setText(position, super.getDropDownView(position, convertView, parent));
	}

	private View setText(int position, View view) {
		((TextView) view).setText(getItem(position).getText());
		FontUtils.setRobotoFont(getContext(), view);
		return view;
	}
}
