/*
 * Describes one attendance value with an id, a description and an optional hex color string; as an
 * Item it shows the description and has no subtext.
 */
package com.galroria.attendance.data;

import java.io.Serializable;

public class Value implements Item, Serializable {
	
	private static final long serialVersionUID = 7782349301051032263L;
	
	/**
	 * Sixteen hex color strings offered as a palette; nothing in this class reads them.
	 */
	public static String[] COLORS = new String[] {
		"#1ABC9C", "#2ECC71", "#3498DB", "#9B59B6", "#34495E", "#F1C40F", "#E67E22", "#E74C3C", 
		"#16A085", "#27AE60", "#2980B9", "#8E44AD", "#2C3E50", "#F39C12", "#D35400", "#C0392B"
	};
	public static String NO_COLOR = "#95A5A6";
	
	private int mId;
	private String mDescription;
	private String mColor;
	
	public Value(int id, String description, String color) {
		mId = id;
		mDescription = description;
		mColor = color;
	}

	public int getId() {
		return mId;
	}

	@Override
	public String getText() {
		return mDescription;
	}

	@Override
	public String getSubtext() {
		return null;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		mDescription = description;
	}

	public String getColor() {
		// A null color falls back to NO_COLOR, so callers get NO_COLOR in place of null.
		return mColor == null ? NO_COLOR : mColor;
	}

	public void setColor(String color) {
		mColor = color;
	}

	public void setId(int id) {
		mId = id;
	}

}
