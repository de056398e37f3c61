/*
 * Holds a student's id, code, name, photo bytes and workgroup, plus a growing list of per-group
 * graph strings; it shows the name as text and the code as subtext.
 */
package com.galroria.attendance.data;

import java.util.ArrayList;
import java.util.List;

public class Student implements Item {
	
	private int mId;
	private String mCode;
	private String mName;
	private byte[] mPhoto;
	/**
	 * Starts empty; addGraph appends to it and getGraphs returns this same list, so callers'
	 * changes show here.
	 */
	private List<StudentGraph> mGraphs = new ArrayList<StudentGraph>();
	/**
	 * The constructor does not set this, so it stays null until setWorkgroup is called;
	 * WorkgroupComparator compares it.
	 */
	private String mWorkgroup;
	
	public Student(int id, String code, String name, byte[] photo) {
		mId = id;
		mCode = code;
		mName = name;
		mPhoto = photo;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getCode() {
		return mCode;
	}

	public void setCode(String code) {
		mCode = code;
	}

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		mId = id;
	}

	@Override
	public String getText() {
		return mName;
	}

	@Override
	public String getSubtext() {
		return mCode;
	}

	public void addGraph(String name, String graph) {
		mGraphs.add(new StudentGraph(name, graph));
	}
	
	public List<StudentGraph> getGraphs() {
		return mGraphs;
	}

	public void setWorkgroup(String workgroup) {
		mWorkgroup = workgroup;
	}
	
	public String getWorkgroup() {
		return mWorkgroup;
	}

	public byte[] getPhoto() {
		return mPhoto;
	}

}
