/*
 * Groups attendance records by the student's workgroup string, then orders each group by name
 * using plain String comparison.
 */
package com.galroria.attendance.comparator;

import com.galroria.attendance.data.Attendance;

import java.util.Comparator;

public class WorkgroupComparator implements Comparator<Attendance> {
	
	@Override
	public int compare(Attendance a, Attendance b) {
		int result = a.getStudent().getWorkgroup().compareTo(b.getStudent().getWorkgroup());
		
		if (result == 0) {
			result = a.getStudent().getName().compareTo(b.getStudent().getName());
		}
		
		return result;
	}

}
