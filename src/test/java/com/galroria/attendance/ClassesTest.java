package com.galroria.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import com.galroria.attendance.activities.ClassActivity;
import com.galroria.attendance.activities.GroupActivity;
import com.galroria.attendance.activities.MainActivity;
import com.galroria.attendance.activities.OcorrencesActivity;
import com.galroria.attendance.activities.edit.EditClassActivity;
import com.galroria.attendance.data.Klass;

import net.simonvt.datepicker.DatePicker;
import net.simonvt.numberpicker.NumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ClassesTest extends AppTest {

	private int mOccurrence, mLabA, mLabB;

	/** Physics in a two-week term from Monday 2 March 2026: Lab A on Mondays, Lab B on Wednesdays. */
	@Before
	public void term() {
		mOccurrence = occurrence("Physics", "Spring", millis(2026, 2, 2), millis(2026, 2, 15) + 86399000);
		mLabA = group(mOccurrence, "Lab A");
		mLabB = group(mOccurrence, "Lab B");
		db.insertSchedule(mLabA, 1, 9, 0, "R1");
		db.insertSchedule(mLabB, 3, 10, 30, "R2");
		db.insertValue(mOccurrence, "Present", "#2ECC71");
		db.insertValue(mOccurrence, "Absent", "#E74C3C");
	}

	private OcorrencesActivity occurrenceScreen() {
		return start(OcorrencesActivity.class, new Intent().putExtra("occurrence_id", mOccurrence));
	}

	private static List<String> classes(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Klass klass = (Klass) list.getAdapter().getItem(i);
			rows.add(klass.getId() + (klass.isCanceled() ? " canceled " : " ") + klass.getDay() + " " + klass.getGroupName());
		}
		return rows;
	}

	private static void longPress(ListView list, int position, int item) {
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		shadowOf(dialog()).clickOnItem(item);
		idle();
	}

	@Test
	public void occurrenceAndGroupClassesCombineTheScheduleWithStoredClassesInDateOrder() {
		OcorrencesActivity screen = occurrenceScreen();
		assertEquals(List.of("0 2 Lab A", "0 4 Lab B", "0 9 Lab A", "0 11 Lab B"), classes(list(screen)));
		assertTrue(rows(list(screen)).get(0).startsWith("2 MAR Monday 9:00 Lab A R1"));

		int extra = (int) db.insertClass(mLabA, millis(2026, 2, 3), 8, 0, "", false, "R9");
		db.insertClass(mLabB, millis(2026, 2, 11), 10, 30, "", true, "R2");
		GroupActivity group = start(GroupActivity.class, new Intent().putExtra("group_id", mLabA).putExtra("occurrence_id", mOccurrence));
		assertEquals(List.of("0 2 Lab A", extra + " 3 Lab A", "0 9 Lab A"), classes(list(group)));
		screen = occurrenceScreen();
		assertEquals("canceled 11 Lab B", classes(list(screen)).get(4).substring(2));

		group(mOccurrence, "Lab C");
		int labC = db.getAllGroups(mOccurrence).get(2).getId();
		group = start(GroupActivity.class, new Intent().putExtra("group_id", labC).putExtra("occurrence_id", mOccurrence));
		assertEquals(0, list(group).getAdapter().getCount());
		assertTrue(texts(group.findViewById(R.id.layout_tip)).contains(group.getString(R.string.tip_no_classes_g_content)));
	}

	@Test
	public void todayListsTheClassesOfEveryActiveOccurrenceByCourse() {
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
		int chemistry = activeOccurrence("Chemistry");
		db.insertSchedule(group(chemistry, "Lab X"), today, 7, 15, "R5");
		db.insertSchedule(group(activeOccurrence("Latin"), "Lab Y"), (today + 1) % 7, 7, 15, "R6");
		MainActivity main = start(MainActivity.class, null);
		List<String> rows = rows(list(main));
		assertEquals(1, rows.size());
		assertTrue(rows.get(0), rows.get(0).contains("Chemistry 7:15 Lab X R5"));
	}

	@Test
	public void classActionsEditCancelReactivateDeleteAndAddExtraClasses() {
		OcorrencesActivity screen = occurrenceScreen();
		ListView list = list(screen);
		longPress(list, 0, 1);
		assertEquals(screen.getString(R.string.title_cancel_class), shadowOf(dialog()).getTitle());
		answer(AlertDialog.BUTTON_POSITIVE);
		Klass canceled = db.getAllKlasses(mLabA).get(0);
		assertTrue(canceled.isCanceled());
		assertTrue(classes(list).get(0).contains("canceled 2"));

		longPress(list, 0, 1);
		assertFalse(db.getKlass(canceled.getId()).isCanceled());
		longPress(list, 0, 2);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertNull(db.getKlass(canceled.getId()));

		longPress(list, 1, 0);
		EditClassActivity edit = next(screen, EditClassActivity.class);
		((DatePicker) edit.findViewById(R.id.edit_date)).updateDate(2026, 2, 5);
		((NumberPicker) edit.findViewById(R.id.edit_hour)).setValue(12);
		menu(edit, R.id.menu_accept);
		List<Klass> labB = db.getAllKlasses(mLabB);
		assertEquals(2, labB.size());
		assertEquals(millis(2026, 2, 4), labB.get(0).getDate());
		assertTrue(labB.get(0).isCanceled());
		assertEquals(12, labB.get(1).getHour());
		assertFalse(labB.get(1).isCanceled());

		edit = start(EditClassActivity.class, new Intent().putExtra("class_id", labB.get(1).getId()));
		((NumberPicker) edit.findViewById(R.id.edit_minute)).setValue(3);
		menu(edit, R.id.menu_accept);
		assertEquals(15, db.getKlass(labB.get(1).getId()).getMinute());
		assertEquals(2, db.getAllKlasses(mLabB).size());

		menu(screen, R.id.menu_extra_class);
		edit = next(screen, EditClassActivity.class);
		((DatePicker) edit.findViewById(R.id.edit_date)).updateDate(2026, 2, 13);
		menu(edit, R.id.menu_accept);
		assertEquals(millis(2026, 2, 13), db.getAllKlasses(mLabA).get(0).getDate());
	}

	@Test
	public void takingAttendanceRecordsValuesNotesTopicSortAndGraphs() {
		student(mLabA, "1", "Cid", "Blue");
		student(mLabA, "2", "Ann", "Red");
		student(mLabA, "3", "Bob", "Green");
		OcorrencesActivity screen = occurrenceScreen();
		click(list(screen), 1);
		ClassActivity empty = next(screen, ClassActivity.class);
		assertEquals(List.of(empty.getString(R.string.tip_no_students), empty.getString(R.string.tip_no_students_class)), texts(empty.findViewById(R.id.layout_tip)));
		click(list(screen), 0);
		Intent intent = shadowOf(screen).peekNextStartedActivity();
		android.os.Parcel parcel = android.os.Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		ClassActivity klass = next(screen, ClassActivity.class);
		assertTrue(texts(klass.findViewById(R.id.layout_tip)).isEmpty());
		ListView list = list(klass);
		assertEquals(List.of("Ann", "Bob", "Cid"), names(list));

		click(list, 0);
		shadowOf(dialog()).clickOnItem(1);
		idle();
		click(list, 1);
		shadowOf(dialog()).clickOnItem(0);
		idle();
		click(list, 1);
		shadowOf(dialog()).clickOnItem(2);
		idle();
		assertTrue(texts(klass.findViewById(R.id.layout_footer)).containsAll(List.of("Present (1)", "Unknown (2)")));

		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		shadowOf(dialog()).clickOnItem(0);
		idle();
		((EditText) shadowOf(dialog()).getView()).setText("Late bus");
		answer(AlertDialog.BUTTON_POSITIVE);

		menu(klass, R.id.menu_set_remaining);
		shadowOf(dialog()).clickOnItem(0);
		idle();
		assertTrue(texts(klass.findViewById(R.id.layout_footer)).containsAll(List.of("Present (1)", "Absent (2)")));

		assertEquals(R.drawable.note_empty, icon(klass, R.id.menu_summary));
		menu(klass, R.id.menu_summary);
		((EditText) shadowOf(dialog()).getView()).setText("Optics");
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(R.drawable.note, icon(klass, R.id.menu_summary));

		menu(klass, R.id.menu_sort);
		assertEquals(List.of("Cid", "Bob", "Ann"), names(list));
		assertEquals(R.drawable.sort_workgroup, icon(klass, R.id.menu_sort));
		menu(klass, R.id.menu_sort);
		assertEquals(List.of("Absent", "Absent", "Present"), values(list));
		assertEquals(ShadowToast.getTextOfLatestToast(), klass.getString(R.string.sort_value));

		controller.pause();
		idle();
		Klass stored = db.getAllKlasses(mLabA).get(0);
		assertEquals(2, PreferenceManager.getDefaultSharedPreferences(klass).getInt("student_sort_order", 0));
		Klass graphs = db.getKlass(stored.getId());
		assertTrue(graphs.getGraph(), graphs.getGraph().contains("#2ECC71,1") && graphs.getGraph().contains("#E74C3C,2"));
		assertEquals("Optics", graphs.getSummary());
		assertEquals("Late bus", db.getAllAttendances(stored.getId()).get(db.getStudentByCode("2").getId()).getNote());
		assertEquals("#2ECC71", db.getAllGroupStudents(mLabA).get(0).getGraphs().get(0).getValues());

		// The system recreates the screen from the intent as it was sent, with the saved state.
		android.os.Bundle state = new android.os.Bundle();
		controller.saveInstanceState(state).stop().destroy();
		parcel.setDataPosition(0);
		ClassActivity recreated = org.robolectric.Robolectric.buildActivity(ClassActivity.class, Intent.CREATOR.createFromParcel(parcel)).setup(state).get();
		assertEquals(1, db.getAllKlasses(mLabA).size());
		assertEquals(List.of("Absent", "Absent", "Present"), values(list(recreated)));
	}

	@Test
	public void aCanceledClassRefusesAttendance() {
		student(mLabA, "1", "Ann", "");
		db.insertClass(mLabA, millis(2026, 2, 2), 9, 0, "", true, "R1");
		ClassActivity klass = start(ClassActivity.class, new Intent().putExtra("class", db.getAllKlasses(mLabA).get(0)));
		click(list(klass), 0);
		assertEquals(klass.getString(R.string.message_class_is_canceled), ShadowToast.getTextOfLatestToast());
		assertNull(db.getAllAttendances(db.getAllKlasses(mLabA).get(0).getId()).get(db.getStudentByCode("1").getId()));
		ListView list = list(occurrenceScreen());
		click(list, 0);
		assertEquals(klass.getString(R.string.message_class_is_canceled), ShadowToast.getTextOfLatestToast());
	}

	private static int icon(ClassActivity activity, int id) {
		// The menu as the action bar builds it after invalidateOptionsMenu.
		com.actionbarsherlock.internal.view.menu.MenuBuilder menu = new com.actionbarsherlock.internal.view.menu.MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		return shadowOf(menu.findItem(id).getIcon()).getCreatedFromResId();
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((com.galroria.attendance.data.Attendance) list.getAdapter().getItem(i)).getStudent().getName());
		return names;
	}

	private static List<String> values(ListView list) {
		List<String> values = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			values.add(((com.galroria.attendance.data.Attendance) list.getAdapter().getItem(i)).getValue().getText());
		return values;
	}
}
