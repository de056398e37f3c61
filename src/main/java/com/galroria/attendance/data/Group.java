/*
 * Holds a named group within an occurrence plus a stored student count, and presents itself as an
 * Item for lists.
 */
package com.galroria.attendance.data;

public class Group implements Item {

	private int mId;
	private Occurrence mOccurrence;
	private String mName;
	private int mCount;
	
	public Group(int id, Occurrence occurrence, String name, int count) {
		mId = id;
		mOccurrence = occurrence;
		mName = name;
		mCount = count;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}
	
	public int getCount() {
		return mCount;
	}
	
	public Occurrence getOccurrence() {
		return mOccurrence;
	}

	public void setOccurrence(Occurrence occurrence) {
		mOccurrence = occurrence;
	}

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		mId = id;
	}

	public void setCount(int count) {
		mCount = count;
	}

	@Override
	public String getText() {
		return mName;
	}

	@Override
	public String getSubtext() {
		// Chooses the singular only for exactly one: 1 gives "1 student", while 0 or 3 give "0
		// students" or "3 students".
		return mCount + (mCount == 1 ? " student" : " students");
	}
}
