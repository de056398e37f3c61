/*
 * Writes one group's attendance grid as delimited text: an optional header row, then one row per
 * student with the chosen student columns followed by one cell per class. The classes, students,
 * group and each attendance come from the AttendanceExporter helpers, and getIntent builds a send
 * intent for the written file. mSeparator is set only through setSeparator, so that must be called
 * before the task runs.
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

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

public class AttendanceCSVExporter extends AttendanceExporter {
	/**
	 * Delimiter written between cells and also checked by quote.
	 */
	private char mSeparator;
	
	public AttendanceCSVExporter(Activity context, File folder, String filename, boolean showHeader, boolean showStudentId, boolean showStudentName, boolean showStudentGroup, boolean showStudentWorkgroup) {
		super(context, folder, filename, showHeader, showStudentId, showStudentName, showStudentGroup, showStudentWorkgroup);
	}
	
	public void setSeparator(char separator) {
		mSeparator = separator;
	}

	@Override
	public boolean exportAttendanceData(int cid, int gid) {
		try {
			File csv = new File(mFolder, mFilename);			
			FileWriter writer = new FileWriter(csv);

			/**
			 * Header
			 */
			String header = "";
			if(mShowStudentId) {				
				// A separator is added only once the text is non-empty, so no row starts with one;
				// with the ID and name columns and ';' the header reads the ID label, ';', then
				// the name label. Each student row uses the same pattern.
				if(!header.equals("")) header += mSeparator;
				header += mContext.getString(R.string.header_id);
			}
			if(mShowStudentName) {				
				if(!header.equals("")) header += mSeparator;
				header += mContext.getString(R.string.header_name);
			}
			if(mShowStudentGroup) {				
				if(!header.equals("")) header += mSeparator;
				header += mContext.getString(R.string.header_group);
			}
			if(mShowStudentWorkgroup) {				
				if(!header.equals("")) header += mSeparator;
				header += mContext.getString(R.string.header_workgroup);
			}

			// The class list is fetched once and reused for every row, so header cells and row
			// cells stay in the same order.
			List<Klass> klasses = getKlasses(cid, gid);
			for(Klass k : klasses) {
				if(!header.equals("")) header += mSeparator;
				header += k.getDay() + " " + k.getMonthString();
			}

			// The header is built either way; only writing it depends on mShowHeader.
			if(mShowHeader) {				
				writer.append(header + "\n");
			}
			
			List<Student> students = getStudents(gid);
			// Fetched once because every row shows the same group name.
			Group group = getGroup(gid);
			for(Student s : students) {
				String line = "";

				if(mShowStudentId) {				
					if(!line.equals("")) line += mSeparator;
					// A null code becomes a single space, so the column is still present.
					line += s.getCode() == null ? " " : quote(s.getCode());
				}
				if(mShowStudentName) {				
					if(!line.equals("")) line += mSeparator;
					line += quote(s.getName());
				}
				if(mShowStudentGroup) {				
					if(!line.equals("")) line += mSeparator;
					line += quote(group.getName());
				}
				if(mShowStudentWorkgroup) {				
					if(!line.equals("")) line += mSeparator;
					line += s.getWorkgroup() == null ? " " : quote(s.getWorkgroup());
				}
				for(Klass k : klasses) {
					// Each cell is its own database lookup, opening and closing a DatabaseManager.
					Attendance a = getAttendance(s, k);

					if(!line.equals("")) line += mSeparator;
					// A missing attendance or value becomes a space so each row has one cell per
					// class. Texts holding the separator, a quote or a line break are quoted.
					line += a != null && a.getValue() != null ? quote(a.getValue().getText()) : " ";	
				}

				writer.append(line + "\n");
			}
			
			writer.flush();
			writer.close();

			return true;
		} catch (IOException e) {
			Log.e("Attendance", "Export Failed", e);

			return false;
		}
	}

	/**
	 * Encloses a text holding the separator, a quote or a line break in quotes, doubling its
	 * quotes, so it stays one cell.
	 */
	private String quote(String text) {
		// Example with ',' as separator: a"b,c holds both, so its quote is doubled and the text
		// wrapped, giving "a""b,c".
		if(text.indexOf(mSeparator) < 0 && text.indexOf('"') < 0 && text.indexOf('\n') < 0 && text.indexOf('\r') < 0) return text;
		return "\"" + text.replace("\"", "\"\"") + "\"";
	}

	@Override
	public Intent getIntent() {
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/csv");
		// The URI is built from the same folder and filename the export wrote to.
		i.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + new File(mFolder, mFilename).getPath()));
		
		return i;
	}
}
