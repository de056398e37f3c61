/*
 * Read-only pairing of a group name with a string of graph values for one student.
 */
package com.galroria.attendance.data;

public class StudentGraph {

	private String mGroupName;
	private String mValues;
	
	public StudentGraph(String groupName, String values) {
		mGroupName = groupName;
		mValues = values;
	}

	public String getGroupName() {
		return mGroupName;
	}

	public String getValues() {
		return mValues;
	}
	
}
