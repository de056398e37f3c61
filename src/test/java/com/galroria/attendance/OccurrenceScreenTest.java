/*
 * Drives the occurrence screens end to end through helpers inherited from AppTest, and checks each
 * action in the database through db as well as on screen. The tests cover building an occurrence
 * with its value list and deleting it, the groups tab, the schedules tab, twelve-hour hour
 * pickers, and the occurrence's students. Each test seeds its own data and opens a screen with an
 * Intent carrying "occurrence_id". It takes every launched activity with next(...) before using
 * it. Before reading a list that another activity changed, it switches tabs away and back.
 */
package com.galroria.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.galroria.attendance.activities.GroupActivity;
import com.galroria.attendance.activities.MainActivity;
import com.galroria.attendance.activities.OcorrencesActivity;
import com.galroria.attendance.activities.edit.EditGroupActivity;
import com.galroria.attendance.activities.edit.EditOccurrenceActivity;
import com.galroria.attendance.activities.edit.EditScheduleActivity;
import com.galroria.attendance.activities.edit.EditStudentActivity;
import com.galroria.attendance.data.Schedule;

import android.preference.PreferenceManager;

import net.simonvt.numberpicker.NumberPicker;
import com.galroria.attendance.activities.edit.EditValue;
import com.galroria.attendance.data.Occurrence;
import com.galroria.attendance.data.Value;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class OccurrenceScreenTest extends AppTest {

	/**
	 * Joins each value's description and color with a space, so a whole stored value list can be
	 * checked with one assertEquals, in the order db returns it.
	 */
	private static List<String> values(List<Value> values) {
		List<String> texts = new ArrayList<String>();
		for (Value value : values) texts.add(value.getDescription() + " " + value.getColor());
		return texts;
	}

	@Test
	public void occurrencesAreWrittenWithTheirEditedValuesAndDeletedAfterConfirmation() {
		db.insertCourse("Algebra");
		db.insertCourse("Physics");
		MainActivity main = start(MainActivity.class, null);
		menu(main, R.id.menu_new_occurrence);
		EditOccurrenceActivity edit = next(main, EditOccurrenceActivity.class);
		// Courses exist but no term does yet, so accepting this first edit stores no occurrence;
		// the term inserted next lets the second attempt succeed.
		menu(edit, R.id.menu_accept);
		assertTrue(db.getAllOccurrences().isEmpty());
		db.insertTerm("Spring", millis(2026, 1, 1), millis(2026, 5, 30));
		menu(main, R.id.menu_new_occurrence);
		edit = next(main, EditOccurrenceActivity.class);
		((Spinner) edit.findViewById(R.id.spinner_course)).setSelection(1);
		ListView values = (ListView) edit.findViewById(R.id.list_values);
		// A new occurrence starts with these three values, in this order.
		assertEquals(List.of("Present", "Late", "Absent"), rows(values));

		// Clicking the values header appends one blank row, so the count goes from 3 to 4 and
		// index 3 is that new row.
		edit.findViewById(R.id.text_values).performClick();
		assertEquals(4, values.getAdapter().getCount());
		click(values, 3);
		EditValue value = next(edit, EditValue.class);
		((EditText) value.findViewById(R.id.edit_description)).setText("Excused");
		((ViewGroup) value.findViewById(R.id.color_swatch_1)).getChildAt(2).performClick();
		// Going back from EditValue keeps the edit, and result(...) hands its result to the
		// occurrence editor, which shows "Excused" in row 3.
		value.onBackPressed();
		result(value, edit);
		assertEquals("Excused", rows(values).get(3));

		// Row 1 is "Late"; its remove button asks first, so the positive answer is what removes
		// it.
		values.getAdapter().getView(1, null, values).findViewById(R.id.row_remove).performClick();
		answer(AlertDialog.BUTTON_POSITIVE);
		menu(edit, R.id.menu_accept);
		Occurrence occurrence = db.getAllOccurrences().get(0);
		assertEquals("Physics", occurrence.getCourse().getTitle());
		// The stored values come back sorted by description (Absent, Excused, Present), not in
		// screen order, and "Late" is gone.
		assertEquals(List.of("Absent #E74C3C", "Excused " + Value.COLORS[2], "Present #2ECC71"),
				values(db.getAllValues(occurrence.getId())));

		OcorrencesActivity screen = start(OcorrencesActivity.class, new Intent().putExtra("occurrence_id", occurrence.getId()));
		menu(screen, R.id.menu_edit_occurrence);
		edit = next(screen, EditOccurrenceActivity.class);
		values = (ListView) edit.findViewById(R.id.list_values);
		// The list is read again from the new editor; removing row 0 and confirming leaves 3 - 1 =
		// 2 stored values.
		values.getAdapter().getView(0, null, values).findViewById(R.id.row_remove).performClick();
		answer(AlertDialog.BUTTON_POSITIVE);
		menu(edit, R.id.menu_accept);
		assertEquals(2, db.getAllValues(occurrence.getId()).size());

		menu(screen, R.id.menu_delete_occurrence);
		// A negative answer keeps the occurrence; only the positive answer deletes it and finishes
		// the screen.
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(1, db.getAllOccurrences().size());
		menu(screen, R.id.menu_delete_occurrence);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(screen.isFinishing());
		assertTrue(db.getAllOccurrences().isEmpty());
	}

	@Test
	public void groupsAreListedWithTheirCountsCreatedRenamedAndDeleted() {
		int occurrence = activeOccurrence("Physics");
		OcorrencesActivity screen = start(OcorrencesActivity.class, new Intent().putExtra("occurrence_id", occurrence));
		tab(screen, 1);
		// Groups are created as "Lab B" then "Lab A", so a list showing "Lab A" first shows
		// sorting by name, not by creation order.
		for (String name : new String[] { "Lab B", "Lab A" }) {
			menu(screen, R.id.menu_new_group);
			EditGroupActivity edit = next(screen, EditGroupActivity.class);
			((EditText) edit.findViewById(R.id.edit_name)).setText(name);
			menu(edit, R.id.menu_accept);
		}
		// get(0) is "Lab A", since db also returns groups by name, so Ann lands there. The row
		// texts then show "1 student" in the singular and "0 students" in the plural.
		student(db.getAllGroups(occurrence).get(0).getId(), "1", "Ann", "");
		tab(screen, 0);
		tab(screen, 1);
		assertEquals(List.of("Lab A 1 student", "Lab B 0 students"), rows(list(screen)));

		click(list(screen), 0);
		GroupActivity group = next(screen, GroupActivity.class);
		menu(group, R.id.menu_edit_group);
		EditGroupActivity edit = next(group, EditGroupActivity.class);
		((EditText) edit.findViewById(R.id.edit_name)).setText("Lab C");
		menu(edit, R.id.menu_accept);
		// Renamed to "Lab C", the group now sorts after "Lab B" and moves to index 1.
		assertEquals("Lab C", db.getAllGroups(occurrence).get(1).getName());

		// Deleting the open group finishes GroupActivity and leaves only "Lab B".
		menu(group, R.id.menu_delete_group);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(group.isFinishing());
		assertEquals(List.of("Lab B"), List.of(db.getAllGroups(occurrence).get(0).getName()));
		assertEquals(1, db.getAllGroups(occurrence).size());
	}

	/**
	 * Sets a NumberPicker found by view id directly, skipping any scrolling.
	 */
	private static void pick(Activity activity, int id, int value) {
		((NumberPicker) activity.findViewById(id)).setValue(value);
	}

	@Test
	public void schedulesAreCreatedInFiveMinuteStepsListedEditedAndDeleted() {
		int occurrence = activeOccurrence("Physics");
		group(occurrence, "Lab A");
		int labB = group(occurrence, "Lab B");
		OcorrencesActivity screen = start(OcorrencesActivity.class, new Intent().putExtra("occurrence_id", occurrence));
		tab(screen, 2);
		menu(screen, R.id.menu_new_schedule);
		EditScheduleActivity edit = next(screen, EditScheduleActivity.class);
		((Spinner) edit.findViewById(R.id.spinner_group)).setSelection(1);
		pick(edit, R.id.edit_day, 3);
		pick(edit, R.id.edit_hour, 14);
		// The minute picker counts five-minute steps: value 7 is stored and shown as 7 × 5 = 35,
		// giving "14:35".
		pick(edit, R.id.edit_minute, 7);
		((EditText) edit.findViewById(R.id.edit_room)).setText("R2");
		menu(edit, R.id.menu_accept);
		tab(screen, 1);
		tab(screen, 2);
		assertEquals(List.of("Wednesday 14:35 Lab B R2"), rows(list(screen)));

		click(list(screen), 0);
		edit = next(screen, EditScheduleActivity.class);
		// Reopened, the picker shows the step 7 again, not 35, so the step round-trips through
		// storage.
		assertEquals(7, ((NumberPicker) edit.findViewById(R.id.edit_minute)).getValue());
		pick(edit, R.id.edit_hour, 9);
		menu(edit, R.id.menu_accept);
		Schedule schedule = db.getAllSchedules(occurrence).get(0);
		assertEquals(9, schedule.get24FHour());
		assertEquals(labB, schedule.getGroup().getId());

		// Opened directly with both "occurrence_id" and "schedule_id"; menu_delete removes the
		// schedule without a dialog being answered.
		edit = start(EditScheduleActivity.class, new Intent().putExtra("occurrence_id", occurrence).putExtra("schedule_id", schedule.getId()));
		menu(edit, R.id.menu_delete);
		assertTrue(db.getAllSchedules(occurrence).isEmpty());
	}

	@Test
	public void twelveHourPickersMapToTheDayHours() {
		// Setting "pref_time_format" to false makes the schedule editor use twelve-hour pickers
		// with an AM/PM picker.
		PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit().putBoolean("pref_time_format", false).commit();
		int occurrence = activeOccurrence("Physics");
		group(occurrence, "Lab A");
		// Each case is {hour picker, AM/PM picker, expected hour}: 12 with 0 gives 0, 12 with 1
		// gives 12, 3 with 1 gives 15, and 3 with 0 gives 3. The expected hours reappear, in
		// ascending order, in the assertion below.
		int[][] cases = { { 12, 0, 0 }, { 12, 1, 12 }, { 3, 1, 15 }, { 3, 0, 3 } };
		for (int[] c : cases) {
			EditScheduleActivity edit = start(EditScheduleActivity.class, new Intent().putExtra("occurrence_id", occurrence));
			pick(edit, R.id.edit_hour, c[0]);
			pick(edit, R.id.edit_am_pm, c[1]);
			menu(edit, R.id.menu_accept);
		}
		List<Integer> hours = new ArrayList<Integer>();
		for (Schedule schedule : db.getAllSchedules(occurrence)) hours.add(schedule.get24FHour());
		assertEquals(List.of(0, 3, 12, 15), hours);
		OcorrencesActivity screen = start(OcorrencesActivity.class, new Intent().putExtra("occurrence_id", occurrence));
		tab(screen, 2);
		// The fourth row is the 15:00 schedule, printed in twelve-hour form; trim drops the
		// surrounding spaces, since no room was set.
		assertEquals("Sunday 3:00PM Lab A", rows(list(screen)).get(3).trim());
	}

	@Test
	public void occurrenceStudentsHaveAGraphPerGroupAndAreDeletedAfterConfirmation() {
		int occurrence = activeOccurrence("Physics");
		int labA = group(occurrence, "Lab A");
		int labB = group(occurrence, "Lab B");
		int ann = student(labA, "1", "Ann", "");
		// Ann is also added to "Lab B", so her row names both groups and Bob's names only his own.
		db.addStudentGroup(labB, ann, "");
		student(labB, "2", "Bob", "");
		OcorrencesActivity screen = start(OcorrencesActivity.class, new Intent().putExtra("occurrence_id", occurrence));
		tab(screen, 3);
		assertEquals(List.of("Ann 1 Lab A Lab B", "Bob 2 Lab B"), rows(list(screen)));

		click(list(screen), 0);
		EditStudentActivity edit = next(screen, EditStudentActivity.class);
		// Opened from the occurrence's student list, the editor hides the workgroup field.
		assertEquals(android.view.View.GONE, edit.findViewById(R.id.edit_workgroup).getVisibility());
		menu(edit, R.id.menu_delete_student);
		answer(AlertDialog.BUTTON_POSITIVE);
		// After the confirmed delete, db.getStudent returns null for Ann's id.
		assertNull(db.getStudent(ann));
		tab(screen, 2);
		tab(screen, 3);
		assertEquals(List.of("Bob 2 Lab B"), rows(list(screen)));
	}
}
