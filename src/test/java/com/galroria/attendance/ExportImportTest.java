/*
 * Exercises exporting a group's attendance to CSV and HTML, importing a student list from a text
 * file, and importing photos from a folder. Each test drives the activities through the AppTest
 * helpers, then reads back the written files or the database. Every test starts from the fixture
 * built by group(): one Physics group with a Monday schedule, a single "Present" value and two
 * students, only one of them with a recorded attendance. The UI tests pick a folder made by
 * folder() through the chooser, and exportAndWait blocks until the progress dialog shows the
 * expected final message.
 */
package com.galroria.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.galroria.attendance.activities.GroupActivity;
import com.galroria.attendance.activities.OcorrencesActivity;
import com.galroria.attendance.activities.export.ExportGroupActivity;
import com.galroria.attendance.data.Student;
import com.galroria.attendance.exporter.AttendanceCSVExporter;
import com.galroria.attendance.exporter.AttendanceHTMLExporter;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

public class ExportImportTest extends AppTest {

	/**
	 * Ids of the fixture's occurrence and group, rebuilt before every test.
	 */
	private int mOccurrence, mGroup;

	/** Physics, Lab A: Ann (Red) present and Bob (Blue) unrecorded on Monday 2 March, and a Monday 9 March class still only scheduled. */
	@Before
	public void group() {
		// Month index 2 is March, so the term from 2 to 15 March holds two Mondays, which become
		// the two date columns of the export.
		mOccurrence = occurrence("Physics", "Spring", millis(2026, 2, 2), millis(2026, 2, 15));
		mGroup = group(mOccurrence, "Lab A");
		// Day 1 here is Monday, which matches the dated class on 2 March.
		db.insertSchedule(mGroup, 1, 9, 0, "R1");
		db.insertValue(mOccurrence, "Present", "#2ECC71");
		int ann = student(mGroup, "1", "Ann", "Red");
		student(mGroup, null, "Bob", "Blue");
		// Only the 2 March class exists as a row; the 9 March column of the export comes from the
		// schedule alone.
		int klass = (int) db.insertClass(mGroup, millis(2026, 2, 2), 9, 0, "", false, "R1");
		// Present is the only value inserted, so it is the first value returned.
		db.insertAttendance(klass, ann, db.getAllValues(mOccurrence).get(0).getId());
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	/**
	 * Sets the checkbox state directly instead of clicking it, so the result does not depend on
	 * the previous state.
	 */
	private static void check(ExportGroupActivity export, int id, boolean checked) {
		((CheckBox) export.findViewById(id)).setChecked(checked);
	}

	/**
	 * The export finishes in the background: the click is followed by idle() so the progress
	 * dialog appears, then the test polls until its state text equals the given message.
	 */
	private static void exportAndWait(ExportGroupActivity export, String state) throws Exception {
		export.findViewById(R.id.button_export).performClick();
		idle();
		final AlertDialog dialog = dialog();
		waitFor(() -> ((TextView) dialog.findViewById(R.id.text_state)).getText().toString().equals(state));
	}

	@Test
	public void exportWritesCsvAndHtmlWithTheStudentsWorkgroups() throws Exception {
		File folder = folder("exports");
		GroupActivity group = start(GroupActivity.class, new Intent().putExtra("group_id", mGroup).putExtra("occurrence_id", mOccurrence));
		menu(group, R.id.menu_export);
		ExportGroupActivity export = next(group, ExportGroupActivity.class);
		EditText name = (EditText) export.findViewById(R.id.edit_file_name);
		// The default name is the course title and group name, lower-cased with spaces turned into
		// underscores, plus the format's extension.
		assertEquals("physics_lab_a.csv", name.getText().toString());
		export.findViewById(R.id.button_select_folder).performClick();
		choose(export, "exports/", "[Choose this folder]");
		check(export, R.id.check_student_workgroup, true);
		((Spinner) export.findViewById(R.id.spinner_csv_separator)).setSelection(1);
		idle();
		exportAndWait(export, export.getString(R.string.message_export_done));
		// The header holds ID, Name, the Workgroup column switched on above, then one column per
		// class date. Bob's missing code and every unrecorded cell are written as a single space.
		assertEquals("ID,Name,Workgroup,2 MAR,9 MAR\n1,Ann,Red,Present, \n ,Bob,Blue, , \n", read(new File(folder, "physics_lab_a.csv")));
		// The neutral button of the finished dialog shares the file through an ACTION_SEND intent.
		answer(AlertDialog.BUTTON_NEUTRAL);
		assertEquals(Intent.ACTION_SEND, shadowOf(export).getNextStartedActivity().getAction());

		((Spinner) export.findViewById(R.id.spinner_file_format)).setSelection(1);
		idle();
		assertEquals("physics_lab_a.html", name.getText().toString());
		exportAndWait(export, export.getString(R.string.message_export_done));
		String html = read(new File(folder, "physics_lab_a.html"));
		assertTrue(html, html.startsWith("<!DOCTYPE html>") && html.endsWith("</table></body></html>"));
		// A recorded cell carries the value's colour as its background, and an empty cell holds
		// &nbsp;.
		assertTrue(html, html.contains("<td>Ann</td>\n    <td>Red</td>\n    <td style=\"background-color: #2ECC71\">Present</td>\n    <td>&nbsp;</td>"));
		assertTrue(html, html.contains("<td>Blue</td>"));

		// The export button needs a non-empty name and at least one of the ID or Name columns.
		name.setText("");
		assertFalse(export.findViewById(R.id.button_export).isEnabled());
		name.setText("report.csv");
		assertTrue(export.findViewById(R.id.button_export).isEnabled());
		check(export, R.id.check_student_id, false);
		check(export, R.id.check_student_name, false);
		assertFalse(export.findViewById(R.id.button_export).isEnabled());
		check(export, R.id.check_student_name, true);
		assertTrue(export.findViewById(R.id.button_export).isEnabled());
		// Removing the chosen folder makes the next export fail, and the dialog reports the
		// failure.
		new File(folder, "physics_lab_a.csv").delete();
		new File(folder, "physics_lab_a.html").delete();
		folder.delete();
		exportAndWait(export, export.getString(R.string.message_export_failed));
		name.setText("report.html");
		assertFalse(export.findViewById(R.id.button_export).isEnabled());
	}

	@Test
	public void csvExportTakesItsSeparatorAndCanLeaveOutTheHeader() throws Exception {
		File folder = folder("plain");
		ExportGroupActivity export = start(ExportGroupActivity.class, new Intent().putExtra("group_id", mGroup).putExtra("occurrence_id", mOccurrence));
		// With these flags each row holds the name, the group name and one cell per class, with no
		// header line.
		AttendanceCSVExporter csv = new AttendanceCSVExporter(export, folder, "a.csv", false, false, true, true, false);
		csv.setSeparator(';');
		// This student is added after the exporter is built, so the data is read at export time.
		// The name contains the separator and quotes, so it is wrapped in quotes with each inner
		// quote doubled.
		student(mGroup, "3", "Doe; \"Jo\"", "");
		assertTrue(csv.exportAttendanceData(mOccurrence, mGroup));
		assertEquals("Ann;Lab A;Present; \nBob;Lab A; ; \n\"Doe; \"\"Jo\"\"\";Lab A; ; \n", read(new File(folder, "a.csv")));
		AttendanceHTMLExporter plain = new AttendanceHTMLExporter(export, folder, "a.html", true, true, false, false, false, false);
		assertTrue(plain.exportAttendanceData(mOccurrence, mGroup));
		// This HTML export puts Ann's code 1 directly before her value.
		assertTrue(read(new File(folder, "a.html")).contains("<td>1</td>\n    <td>Present</td>"));
		// A target folder that does not exist makes the export return false instead of throwing.
		assertFalse(new AttendanceCSVExporter(export, new File(folder, "missing"), "a.csv", true, true, true, false, false).exportAttendanceData(mOccurrence, mGroup));
	}

	/** 21 weeks of Mondays at 14:00 and 9:00 make 42 classes; Cy is late only at 14:00 on 12 January. */
	@Test
	public void exportOfALongTermListsTheClassesByDateThenTime() throws Exception {
		File folder = folder("long");
		// Month index 0 is January. The 21 Mondays times two scheduled hours give 42 class
		// columns, and ID and Name bring the header to 44 cells.
		int occurrence = occurrence("Chemistry", "Year", millis(2026, 0, 5), millis(2026, 5, 1));
		int lab = group(occurrence, "Lab B");
		// The 14:00 slot is inserted first, yet each date lists 9:00 before 14:00. That puts Cy's
		// late mark at 14:00 on 12 January in the fourth class column.
		db.insertSchedule(lab, 1, 14, 0, "R2");
		db.insertSchedule(lab, 1, 9, 0, "R2");
		db.insertValue(occurrence, "Late", "#F1C40F");
		int cy = student(lab, null, "Cy", "Red");
		int klass = (int) db.insertClass(lab, millis(2026, 0, 12), 14, 0, "", false, "R2");
		db.insertAttendance(klass, cy, db.getAllValues(occurrence).get(0).getId());
		GroupActivity group = start(GroupActivity.class, new Intent().putExtra("group_id", lab).putExtra("occurrence_id", occurrence));
		menu(group, R.id.menu_export);
		ExportGroupActivity export = next(group, ExportGroupActivity.class);
		export.findViewById(R.id.button_select_folder).performClick();
		choose(export, "long/", "[Choose this folder]");
		exportAndWait(export, export.getString(R.string.message_export_done));
		String[] lines = read(new File(folder, "chemistry_lab_b.csv")).split("\n");
		// Default settings use tabs as the separator and have no Workgroup column.
		assertEquals(44, lines[0].split("\t").length);
		assertTrue(lines[0], lines[0].startsWith("ID\tName\t5 JAN\t5 JAN\t12 JAN\t12 JAN\t19 JAN\t"));
		assertTrue(lines[1], lines[1].startsWith(" \tCy\t \t \t \tLate\t \t"));
	}

	@Test
	public void importedLinesBecomeGroupStudentsAndKnownCodesAreUpdated() throws Exception {
		File file = new File(folder("lists"), "students.txt");
		// Lines take the forms name, code,name or code,name,workgroup. The ",Dan" line with an
		// empty code and the blank line add nobody, and "1,Annie,Red" matches Ann's code, so she
		// is renamed.
		Files.write(file.toPath(), "Ann\n7,Bea\n8,Cid,Green\n,Dan\n  \n1,Annie,Red\n".getBytes("UTF-8"));
		GroupActivity group = start(GroupActivity.class, new Intent().putExtra("group_id", mGroup).putExtra("occurrence_id", mOccurrence));
		tab(group, 1);
		menu(group, R.id.menu_import_students);
		choose(group, "lists/", "students.txt");
		// Switching away and back reloads the student list.
		tab(group, 0);
		tab(group, 1);
		// Rows are name, code and workgroup, sorted by name. The imported Ann without a code is
		// listed separately from Annie.
		assertEquals(List.of("Ann  ", "Annie 1 Red", "Bea 7 ", "Bob  Blue", "Cid 8 Green"), rows(list(group)));
		assertTrue(db.getStudentsByName("Dan").isEmpty());
	}

	@Test
	public void photosAreImportedByCodeAndTheStudentListReloads() throws Exception {
		File folder = folder("photos");
		// A 140×200 JPEG named after code 1 is imported and stored 70 wide.
		try (FileOutputStream out = new FileOutputStream(new File(folder, "1.jpg"))) {
			Bitmap.createBitmap(140, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		student(mGroup, "3", "Cy", "");
		// Invalid image data is now rejected, so 3.jpg fails to decode and Cy keeps no photo.
		org.robolectric.shadows.ShadowBitmapFactory.setAllowInvalidImageData(false);
		Files.write(new File(folder, "3.jpg").toPath(), "not a picture".getBytes());
		OcorrencesActivity screen = start(OcorrencesActivity.class, new Intent().putExtra("occurrence_id", mOccurrence));
		tab(screen, 3);
		menu(screen, R.id.menu_import_photos);
		choose(screen, "photos/", "[Choose this folder]");
		// A progress dialog shows during the import and has closed by the time the list reloads
		// with Ann's photo.
		assertNotNull(dialog().findViewById(R.id.progress_photos));
		waitFor(() -> ((Student) list(screen).getAdapter().getItem(0)).getPhoto() != null);
		assertFalse(dialog().isShowing());
		assertEquals("Ann", ((Student) list(screen).getAdapter().getItem(0)).getName());
		assertNull(((Student) list(screen).getAdapter().getItem(1)).getPhoto());
		assertNull(db.getStudentByCode("3").getPhoto());
		byte[] photo = db.getStudentByCode("1").getPhoto();
		assertEquals(70, android.graphics.BitmapFactory.decodeByteArray(photo, 0, photo.length).getWidth());
	}
}
