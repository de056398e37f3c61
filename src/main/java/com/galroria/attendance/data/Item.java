/*
 * Common shape for list entries: an id, main text and subtext.
 */
package com.galroria.attendance.data;

public interface Item {
	public int getId();
	public String getText();
	public String getSubtext();
}
