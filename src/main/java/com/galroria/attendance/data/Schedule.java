/*
 * Describes a weekly slot for a group: a day index, an hour and minute on a 24-hour clock, and a
 * room, with helpers for 12- and 24-hour display.
 */
package com.galroria.attendance.data;

import java.util.Calendar;

public class Schedule {
	
	private int mId;
	private Group mGroup;
	/**
	 * Used as an index into Klass.WEEKDAYS, so it must lie from 0 (Sunday) to 6.
	 */
	private int mDay;
	private int mHour;
	private int mMinute;
	private String mRoom;
	
	public Schedule(int id, Group group, int day, int hour, int minute, String room) {
		mId = id;
		mGroup = group;
		mDay = day;
		mHour = hour;
		mMinute = minute;
		mRoom = room;
	}

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		mId = id;
	}

	public Group getGroup() {
		return mGroup;
	}

	public void setGroup(Group group) {
		mGroup = group;
	}

	public int getDay() {
		return mDay;
	}

	public void setDay(int day) {
		mDay = day;
	}

	public int get24FHour() {
		return mHour;
	}
	
	public int get12FHour() {
		// Uses the same mapping as Klass: 0 becomes 12, 15 becomes 3, and 12 stays 12.
		return mHour == 0 ? 12 : (mHour < 13 ? mHour : mHour - 12);
	}

	public void setHour(int hour) {
		mHour = hour;
	}

	public int getMinute() {
		return mMinute;
	}

	public void setMinute(int minute) {
		mMinute = minute;
	}
	
	public String get24HTime() {
		return get24FHour() + ":" + (mMinute < 10 ? "0" : "")
				+ mMinute;
	}
	
	public String get12HTime() {
		// Carries no AM/PM suffix, so pair it with getAMPMString; for example, hour 15 and minute
		// 0 give "3:00" and "PM".
		return get12FHour() + ":" + (mMinute < 10 ? "0" : "")
				+ mMinute;
	}
	
	public String getWeekday() {
		return Klass.WEEKDAYS[mDay];
	}
	
	public String getRoom() {
		return mRoom;
	}

	public int getAMPM() {
		return mHour < 12 ? Calendar.AM : Calendar.PM;
	}
	
	public String getAMPMString() {
		return getAMPM() == Calendar.AM ? "AM" : "PM";
	}
	
}
