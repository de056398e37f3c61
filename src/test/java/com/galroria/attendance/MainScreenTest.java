package com.galroria.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.actionbarsherlock.app.ActionBar;
import com.galroria.attendance.activities.MainActivity;
import com.galroria.attendance.fragments.ClassesFragment;

import android.app.AlertDialog;
import android.widget.EditText;

import com.galroria.attendance.activities.edit.EditCourseActivity;
import com.galroria.attendance.activities.edit.EditTermActivity;
import com.galroria.attendance.data.Term;

import net.simonvt.datepicker.DatePicker;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class MainScreenTest extends AppTest {

	@Test
	public void startShowsTheFiveTabsOverTheCreatedSchema() {
		MainActivity main = start(MainActivity.class, null);
		ActionBar bar = main.getSupportActionBar();
		List<String> tabs = new ArrayList<String>();
		for (int i = 0; i < bar.getTabCount(); i++) tabs.add(bar.getTabAt(i).getText().toString());
		assertEquals(List.of("Today", "Active", "All", "Courses", "Terms"), tabs);
		assertTrue(main.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof ClassesFragment);
		// The application opened the database and made the schema.
		assertTrue(((Attendance) main.getApplication()).getDatabase().getAllCourses().isEmpty());
	}

	@Test
	public void coursesAreCreatedRenamedAndDeletedAfterConfirmation() {
		MainActivity main = start(MainActivity.class, null);
		for (String title : new String[] { "Physics", "Algebra" }) {
			menu(main, R.id.menu_new_course);
			EditCourseActivity edit = next(main, EditCourseActivity.class);
			((EditText) edit.findViewById(R.id.edit_title)).setText(title);
			menu(edit, R.id.menu_accept);
			assertTrue(edit.isFinishing());
		}
		tab(main, 3);
		assertEquals(List.of("Algebra", "Physics"), rows(list(main)));

		click(list(main), 1);
		EditCourseActivity edit = next(main, EditCourseActivity.class);
		((EditText) edit.findViewById(R.id.edit_title)).setText("Physics I");
		menu(edit, R.id.menu_accept);
		assertEquals("Physics I", db.getAllCourses().get(1).getTitle());

		click(list(main), 0);
		edit = next(main, EditCourseActivity.class);
		menu(edit, R.id.menu_delete);
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(2, db.getAllCourses().size());
		menu(edit, R.id.menu_delete);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(edit.isFinishing());
		assertEquals("Physics I", db.getAllCourses().get(0).getTitle());
		assertEquals(1, db.getAllCourses().size());
	}

	@Test
	public void termsKeepTheirDaysWithTheEndAtTheLastSecond() {
		MainActivity main = start(MainActivity.class, null);
		menu(main, R.id.menu_new_term);
		EditTermActivity edit = next(main, EditTermActivity.class);
		((EditText) edit.findViewById(R.id.edit_description)).setText("Spring");
		((DatePicker) edit.findViewById(R.id.date_starts)).updateDate(2026, 1, 2);
		((DatePicker) edit.findViewById(R.id.date_ends)).updateDate(2026, 5, 30);
		menu(edit, R.id.menu_accept);
		Term term = db.getAllTerms().get(0);
		assertEquals(millis(2026, 1, 2), term.getStart());
		assertEquals(millis(2026, 5, 30) + 86399000, term.getEnd());
		tab(main, 4);
		assertEquals(List.of("Spring Starts 2 FEB 2026"), rows(list(main)));

		click(list(main), 0);
		edit = next(main, EditTermActivity.class);
		assertEquals(2, ((DatePicker) edit.findViewById(R.id.date_starts)).getDayOfMonth());
		((EditText) edit.findViewById(R.id.edit_description)).setText("Spring 2026");
		menu(edit, R.id.menu_accept);
		assertEquals("Spring 2026", db.getTerm(term.getId()).getDescription());
		assertEquals(term.getEnd(), db.getTerm(term.getId()).getEnd());

		edit = start(EditTermActivity.class, new android.content.Intent().putExtra("term_id", term.getId()));
		menu(edit, R.id.menu_delete);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(db.getAllTerms().isEmpty());
	}

	@Test
	public void occurrenceListsTipTheFirstMissingThingAndFilterActiveTerms() {
		MainActivity main = start(MainActivity.class, null);
		tab(main, 2);
		assertTrue(texts(main.findViewById(R.id.layout_tip)).contains(main.getString(R.string.tip_no_occurences_content_c)));
		db.insertCourse("Physics");
		tab(main, 3);
		tab(main, 2);
		assertTrue(texts(main.findViewById(R.id.layout_tip)).contains(main.getString(R.string.tip_no_occurences_content_t)));

		activeOccurrence("Chemistry");
		occurrence("Latin", "Old term", millis(2001, 0, 1), millis(2001, 5, 1));
		tab(main, 3);
		tab(main, 2);
		assertEquals(List.of("Chemistry Chemistry term", "Latin Old term"), rows(list(main)));
		tab(main, 1);
		assertEquals(List.of("Chemistry Chemistry term"), rows(list(main)));
		click(list(main), 0);
		assertEquals(db.getAllOccurrences().get(0).getId(), shadowOf(main).getNextStartedActivity().getIntExtra("occurrence_id", 0));
	}

	@Test
	public void leavingAnEditScreenAfterAChangeAsksFirst() {
		EditCourseActivity edit = start(EditCourseActivity.class, null);
		edit.onBackPressed();
		assertTrue(edit.isFinishing());

		edit = start(EditCourseActivity.class, null);
		((EditText) edit.findViewById(R.id.edit_title)).setText("Physics");
		menu(edit, R.id.menu_cancel);
		assertEquals(edit.getString(R.string.title_discard_changes), shadowOf(dialog()).getTitle());
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(edit.isFinishing());
		edit.onBackPressed();
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(edit.isFinishing());
		assertTrue(db.getAllCourses().isEmpty());
	}
}
