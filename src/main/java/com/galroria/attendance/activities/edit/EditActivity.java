/*
 * Base for the edit screens: it records whether the user changed anything and asks for
 * confirmation before discarding those changes. Subclasses register the activity itself as the
 * text, spinner, number picker and date picker listener, and every change callback that has a body
 * sets mChanged. Subclasses call cancelEdition from back, cancel and up. Because mChanged is only
 * ever set to true, it stays set once any change has been reported.
 */
package com.galroria.attendance.activities.edit;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;

import com.actionbarsherlock.app.SherlockActivity;
import com.galroria.attendance.R;
import com.galroria.attendance.fonts.FontUtils;

import net.simonvt.datepicker.DatePicker;
import net.simonvt.datepicker.DatePicker.OnDateChangedListener;
import net.simonvt.numberpicker.NumberPicker;
import net.simonvt.numberpicker.NumberPicker.OnValueChangeListener;

public class EditActivity extends SherlockActivity implements TextWatcher,
		OnItemSelectedListener,
		OnValueChangeListener,
		OnDateChangedListener{

	/**
	 * Read only by cancelEdition, which uses it to decide between closing at once and asking
	 * first.
	 */
	boolean mChanged = false;//Has there been a change made?
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//hide the keyboard
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	/**
	 * Closes the screen, but asks first when mChanged is set. The positive button finishes the
	 * activity, and the negative button only dismisses the dialog, so editing goes on.
	 */
	protected void cancelEdition(){
		if (mChanged){//a change has been made
			//Set up the alert dialog
			AlertDialog alertDialog = new AlertDialog.Builder(this)
			.setTitle(R.string.title_discard_changes)
			.setMessage(R.string.message_discard)
			.setPositiveButton(R.string.button_discard,
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			})
			.setNegativeButton(R.string.button_keep_editing, null)
			.create();
			alertDialog.show();
			// Fonts are applied after show(), because the dialog builds its content views when it
			// is shown.
			FontUtils.setRobotoFont(this, alertDialog.getWindow().getDecorView());
		} else finish();
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		mChanged = true;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		mChanged = true;
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		mChanged = true;
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		mChanged = true;
	}
}
