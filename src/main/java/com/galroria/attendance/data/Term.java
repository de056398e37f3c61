/*
 * Describes an academic term by a description and start and end times in milliseconds; as an Item
 * it shows the description and a start-date line.
 */
package com.galroria.attendance.data;

import java.util.Calendar;

public class Term implements Item {
	
	private int mId;
	private String mDescription;
	private long mStart;
	private long mEnd;
	
	public Term(int id, String description, long start, long end) {
		mId = id;
		mDescription = description;
		mStart = start;
		mEnd = end;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		mDescription = description;
	}

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		mId = id;
	}
	
	@Override
	public String getText() {
		return mDescription;
	}

	@Override
	public String getSubtext() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(mStart);
		// Month comes from Calendar.MONTH, which is 0-based, and indexes Klass.MONTHS; the result
		// is "Starts", the day number, the three-letter month and the year, read in the default
		// time zone.
		return "Starts " + calendar.get(Calendar.DAY_OF_MONTH) + " " + Klass.MONTHS[calendar.get(Calendar.MONTH)] + " " + calendar.get(Calendar.YEAR);
	}

	public long getStart() {
		return mStart;
	}

	public void setStart(long start) {
		mStart = start;
	}

	public long getEnd() {
		return mEnd;
	}

	public void setEnd(long end) {
		mEnd = end;
	}

}
