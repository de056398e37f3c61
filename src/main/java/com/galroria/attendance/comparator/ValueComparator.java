/*
 * Orders attendance records by their value's description, with records lacking a value placed
 * first and ties broken by student name.
 */
package com.galroria.attendance.comparator;

import com.galroria.attendance.data.Attendance;

import java.util.Comparator;

public class ValueComparator implements Comparator<Attendance> {

	public ValueComparator() {
		
	}
	
	@Override
	public int compare(Attendance a, Attendance b) {
		
		int result;
		
		if (a.getValue() == null && b.getValue() == null) {
			// When both values are missing, it falls back to the locale-aware name order of
			// NameComparator.
			result = new NameComparator().compare(a, b);
		} else {
			if (a.getValue() == null) {
				result = -1;
			} else if (b.getValue() == null) {
				result = 1;
			} else {
				result = a.getValue().getDescription().compareTo(b.getValue().getDescription());
				if (result == 0) {
					// Equal descriptions tie-break on plain String comparison of names, which is
					// case-sensitive.
					result = a.getStudent().getName().compareTo(b.getStudent().getName());
				}
			}
		}
		
		return result;
	}

}
