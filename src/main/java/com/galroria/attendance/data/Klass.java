/*
 * Represents one scheduled class session: a calendar date plus a separate hour and minute, with
 * group, occurrence, room and canceled status. Display helpers turn these into day, month and 12-
 * or 24-hour strings. The natural order sorts by date and then by time, and isBetween tests the
 * combined instant against a range.
 */
package com.galroria.attendance.data;

import java.io.Serializable;
import java.sql.Date;
import java.util.Calendar;

public class Klass implements Serializable, Comparable<Klass> {
	private static final long serialVersionUID = -8378092275485338307L;
	
	/**
	 * Indexed by Calendar.MONTH, which counts from 0 for January; Term reuses it.
	 */
	public static final String[] MONTHS  = new String[] { "JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC" };
	/**
	 * Index 0 is Sunday; Schedule indexes it by its stored day.
	 */
	public static final String[] WEEKDAYS = new String[] { "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday" };

	private int mId;
	private String mSummary;
	private int mGroupId;
	private String mGroupName;
	private int mOccurrenceId;
	private String mGraph;
	private boolean mCanceled;
	private String mRoom;
	private String mCourseName;
	
	/**
	 * Holds only the date as passed in; the hour and minute are kept apart in mHour and mMinute.
	 */
	private Calendar mDate;
	private int mHour;
	private int mMinute;

	public Klass(int id, long date, int hour, int minute, String summary, int groupId, String groupName, 
					int occurrenceId, String graph, boolean canceled, String room, String courseName) {
		mId = id;
		mSummary = summary;
		mGroupId = groupId;
		mGroupName = groupName;
		mOccurrenceId = occurrenceId;
		mGraph = graph;
		mCanceled = canceled;
		mRoom = room;
		mCourseName = courseName;
		
		mDate = Calendar.getInstance();
		// Calendar reads the millisecond value through the Date in the default time zone.
		mDate.setTime(new Date(date));
		
		mHour = hour;
		mMinute = minute;
	}

	public int getWeekday() {
		// Returns Calendar's numbering, where SUNDAY is 1 and SATURDAY is 7.
		return mDate.get(Calendar.DAY_OF_WEEK);
	}
	
	public int getDay() {
		return mDate.get(Calendar.DAY_OF_MONTH);
	}

	public int getMonth() {
		return mDate.get(Calendar.MONTH);
	}
	
	public int getYear() {
		return mDate.get(Calendar.YEAR);
	}
	
	public int getHour() {
		return mHour;
	}

	public void setHour(int hour) {
		this.mHour = hour;
	}
	
	public int getMinute() {
		return mMinute;
	}

	public void setMinute(int minute) {
		this.mMinute = minute;
	}
	

	public String getDayString() {
		return String.valueOf(getDay());
	}

	public String getMonthString() {
		return MONTHS[getMonth()];
	}

	public String get24HTimeString() {
		// Pads minutes below ten: hour 9 and minute 5 give "9:05".
		return get24FHour() + ":" + (mMinute < 10 ? "0" : "")
				+ mMinute;
	}
	
	public String get12HTimeString() {
		// No space comes before the suffix: hour 13 and minute 5 give "1:05PM".
		return get12FHour() + ":" + (mMinute < 10 ? "0" : "")
				+ mMinute + getAMPMString();
	}
	
	public int get24FHour() {
		return mHour;
	}
	
	public int get12FHour() {
		// Maps 0 to 12 and shifts 13 to 23 down by twelve; 12 stays 12, so noon reads as 12 PM.
		return mHour == 0 ? 12 : (mHour < 13 ? mHour : mHour - 12);
	}
	
	public int getAMPM() {
		return mHour < 12 ? Calendar.AM : Calendar.PM;
	}
	
	public String getAMPMString() {
		return getAMPM() == Calendar.AM ? "AM" : "PM";
	}
	
	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}
	

	public String getSummary() {
		return mSummary;
	}

	public void setSummary(String summary) {
		this.mSummary = summary;
	}

	public int getGroupId() {
		return mGroupId;
	}

	public void setGroupId(int groupId) {
		this.mGroupId = groupId;
	}

	public String getGroupName() {
		return mGroupName;
	}

	public void setGroupName(String group) {
		this.mGroupName = group;
	}
	
	public long getDate() {
		return mDate.getTimeInMillis();
	}
	
	public int getOccurrenceId() {
		return mOccurrenceId;
	}

	@Override
	public int compareTo(Klass another) {
		// Every branch below overwrites this starting value.
		int result = -1;

		// The date instant decides first; hour and minute only break ties on the same date value.
		if (mDate.getTimeInMillis() < another.getDate()) {
			result = -1;
		} else {
			if (mDate.getTimeInMillis() > another.getDate()) {
				result = 1;
			} else {
				if (getHour() < another.getHour()) {
					result = -1;
				} else {
					if (getHour() > another.getHour()) {
						result = 1;
					} else {
						if (getMinute() < another.getMinute()) {
							result = -1;
						} else {
							if (getMinute() > another.getMinute()) {
								result = 1;
							} else {
								result = 0;
							}
						}
					}
				}
			}
		}
		
		return result;
	}

	public String getGraph() {
		return mGraph;
	}
	
	long getTimeInMillis() {
		// Adds the stored time to the date: hour 9 and minute 30 add 32,400,000 plus 1,800,000 ms.
		return mDate.getTimeInMillis() + (mHour * 60 * 60 * 1000) + (mMinute * 60 * 1000);
	}

	public boolean isBetween(long start, long end) {
		// Both ends are inclusive.
		return getTimeInMillis() >= start && getTimeInMillis() <= end;
	}

	public boolean isCanceled() {
		return mCanceled;
	}
	
	public void setCanceled(boolean canceled) {
		mCanceled = canceled;
	}

	public String getRoom() {
		return mRoom;
	}
	
	public void setRoom(String room) {
		mRoom = room;
	}

	public String getCourseName() {
		return mCourseName;
	}
}
