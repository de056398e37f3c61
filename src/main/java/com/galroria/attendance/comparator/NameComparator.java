/*
 * Orders attendance records by student name with one shared collator built for the default locale.
 */
package com.galroria.attendance.comparator;

import com.galroria.attendance.data.Attendance;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class NameComparator implements Comparator<Attendance> {

	private static Collator collator;
	
	static {
		collator = Collator.getInstance(Locale.getDefault());
		// Secondary strength makes accented letters differ from plain ones, while names that
		// differ only in case compare as equal.
		collator.setStrength(Collator.SECONDARY);
	}
	
	public NameComparator() {
		
	}

	@Override
	public int compare(Attendance lhs, Attendance rhs) {
		return collator.compare(lhs.getStudent().getName(), rhs.getStudent().getName());
	}

}
