/*
 * Writes one group's attendance grid as an HTML page: the text of an asset header, a title, then a
 * table with an optional header row and one row per student holding the chosen student columns and
 * one cell per class. Cells can be tinted with the attendance value's color. Data comes from the
 * AttendanceExporter helpers in the same order as the CSV exporter, and getIntent shares the file
 * as text/html.
 */
package com.galroria.attendance.exporter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.galroria.attendance.R;
import com.galroria.attendance.data.Attendance;
import com.galroria.attendance.data.Group;
import com.galroria.attendance.data.Klass;
import com.galroria.attendance.data.Student;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public class AttendanceHTMLExporter extends AttendanceExporter {
	/**
	 * When set, each filled attendance cell gets an inline background color taken from its value.
	 */
	private boolean mShowAttendanceColor;
	
	public AttendanceHTMLExporter(Activity context, File folder, String filename, boolean showHeader, boolean showStudentId, boolean showStudentName, boolean showStudentGroup, boolean showStudentWorkgroup, boolean showAttendanceColor) {
		super(context, folder, filename, showHeader, showStudentId, showStudentName, showStudentGroup, showStudentWorkgroup);
		mShowAttendanceColor = showAttendanceColor;
	}
	
	@Override
	public boolean exportAttendanceData(int cid, int gid) {
		try {
			File html = new File(mFolder, mFilename);			
			FileWriter writer = new FileWriter(html);

			// If the asset cannot be read, readFile returns whatever it read before the error,
			// possibly nothing, and the export goes on.
			writer.append(readFile("html/header.html"));

			writer.append("<h1>Attendance Report</h1>\n");

			writer.append("<table>\n");

			/**
			 * Header
			 */
			String header = "";

			if(mShowStudentId) {				
				header += "    <th>" + mContext.getString(R.string.header_id) + "</th>\n";
			}
			if(mShowStudentName) {				
				header += "    <th>" + mContext.getString(R.string.header_name) + "</th>\n";
			}
			if(mShowStudentGroup) {				
				header += "    <th>" + mContext.getString(R.string.header_group) + "</th>\n";
			}
			if(mShowStudentWorkgroup) {				
				header += "    <th>" + mContext.getString(R.string.header_workgroup) + "</th>\n";
			}
			
			// The same class list feeds the header and every row, which keeps the columns aligned.
			List<Klass> klasses = getKlasses(cid, gid);
			for(Klass k : klasses) {
				header += "    <th>" + k.getDay() + " " + k.getMonthString() + "</th>\n";
			}

			// The header cells are built either way; only writing the row depends on mShowHeader.
			if(mShowHeader)	writer.append("  <tr>\n" + header + "  </tr>\n");
			
			List<Student> students = getStudents(gid);
			Group group = getGroup(gid);
			for(Student s : students) {
				String line = "";

				if(mShowStudentId) {				
					// A null code or workgroup is written as a space, so the cell still exists.
					line += "    <td>" + (s.getCode() == null ? " " : s.getCode()) + "</td>\n";
				}
				if(mShowStudentName) {				
					line += "    <td>" + s.getName() + "</td>\n";
				}
				if(mShowStudentGroup) {				
					line += "    <td>" + group.getName() + "</td>\n";
				}
				if(mShowStudentWorkgroup) {				
					line += "    <td>" + (s.getWorkgroup() == null ? " " : s.getWorkgroup()) + "</td>\n";
				}

				for(Klass k : klasses) {
					Attendance a = getAttendance(s, k);
					// A missing attendance or value gives a non-breaking-space cell, so each row
					// keeps one cell per class.
					if(a != null && a.getValue() != null) {						
						if(mShowAttendanceColor) {
							// With the default Present value this writes style="background-color:
							// #2ECC71" on the cell.
							line += "    <td style=\"background-color: " + a.getValue().getColor() + "\">" + a.getValue().getText() + "</td>\n";
						} else {
							line += "    <td>" + a.getValue().getText() + "</td>\n";
						}
					} else {
						line += "    <td>&nbsp;</td>\n";
					}
				}

				writer.append("  <tr>\n" + line + "  </tr>\n");
			}

			// Closes the table, then the body and html elements.
			writer.append("</table></body></html>");
			
			writer.flush();
			writer.close();

			return true;
		} catch (IOException e) {
			Log.e("Attendance", "Export Failed", e);

			return false;
		}
	}
	
	/**
	 * Reads an asset line by line and appends "\n" after each line, so the result ends with a
	 * newline and uses "\n" line breaks throughout.
	 */
	private String readFile(String file) {
		String content = "";
		
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(mContext.getAssets().open(file)));
			String line = in.readLine();
			
			while (line != null) {
				content = content + line + "\n";
				line = in.readLine();
			}
				
			in.close();
		} catch (IOException e) {
			// On a read error the content gathered so far is returned.
			Log.e("Attendance", "", e);
		}
		
		return content;
	}

	@Override
	public Intent getIntent() {
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/html");
		// Points at the same file that exportAttendanceData wrote.
		i.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + new File(mFolder, mFilename).getPath()));
		
		return i;
	}
}
