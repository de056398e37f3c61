/*
 * Links one student to a recorded value, a class id and a free-text note; its natural order sorts
 * by student name.
 */
package com.galroria.attendance.data;

import java.text.Collator;

public class Attendance implements Comparable<Attendance> {

	private Student mStudent;
	/**
	 * May be null; ValueComparator sorts such records first.
	 */
	private Value mValue;
	private int mClassId;
	private String mNote;
	
	private static Collator mCollator = Collator.getInstance();
	
	static {
    	// Primary strength ignores both case and accents, so names differing only in those compare
    	// as equal.
    	mCollator.setStrength(Collator.PRIMARY);
	}
	
	public Attendance(Student student, Value value, int klass, String note) {
		mStudent = student;
		mValue = value;
		mClassId = klass;
		mNote = note;
	}

	public Student getStudent() {
		return mStudent;
	}

	public void setStudent(Student student) {
		mStudent = student;
	}
	
	public int getKlassId() {
		return mClassId;
	}
	
	public void setKlass(int klass) {
		mClassId = klass;
	}
	
	public Value getValue() {
		return mValue;
	}

	public void setValue(Value value) {
		mValue = value;
	}

	@Override
	public int compareTo(Attendance other) {
		return mCollator.compare(this.getStudent().getName(), other.getStudent().getName());
	}
	public String getNote() {
		return mNote;
	}
	public void setNote(String note) {
		mNote = note;
	}

}
