/*
 * Pairs a course with a term under one id, and shows the course title as main text and the term
 * description as subtext.
 */
package com.galroria.attendance.data;

public class Occurrence implements Item {
	
	private int mId;
	private Course mCourse;
	private Term mTerm;
	
	public Occurrence(int id, Course course, Term term) {
		mId = id;
		mCourse = course;
		mTerm = term;
	}

	public Course getCourse() {
		return mCourse;
	}

	public void setCourse(Course course) {
		mCourse = course;
	}

	public Term getTerm() {
		return mTerm;
	}

	public void setTerm(Term term) {
		mTerm = term;
	}

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		mId = id;
	}
	
	@Override
	public String getText() {
		// Reads through mCourse, so the course must be set before this is displayed.
		return mCourse.getTitle();
	}

	@Override
	public String getSubtext() {
		return mTerm.getDescription();
	}

}
