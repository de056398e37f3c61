/*
 * Stand-in for SimonVT's android-datepicker, which no package registry serves. The framework's
 * DatePicker does the work; this adds the library's nested listener type and init overload.
 */
package net.simonvt.datepicker;

import android.content.Context;
import android.util.AttributeSet;

public class DatePicker extends android.widget.DatePicker {

	public interface OnDateChangedListener {
		void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth);
	}

	public DatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(int year, int monthOfYear, int dayOfMonth, final OnDateChangedListener listener) {
		super.init(year, monthOfYear, dayOfMonth, listener == null ? null
				: (view, y, m, d) -> listener.onDateChanged(DatePicker.this, y, m, d));
	}
}
