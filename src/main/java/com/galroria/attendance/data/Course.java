package com.galroria.attendance.data;

public class Course implements Item {

	private int mId;
	private String mTitle;

	public Course(int id, String title) {
		mId = id;
		mTitle = title;
	}

	public int getId() {
		return mId;
	}

	public String getTitle() {
		return mTitle;
	}

	@Override
	public String getText() {
		return mTitle;
	}

	@Override
	public String getSubtext() {
		// Courses have no secondary line.
		return null;
	}
}
