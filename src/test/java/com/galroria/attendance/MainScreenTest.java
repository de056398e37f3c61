package com.galroria.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.actionbarsherlock.app.ActionBar;
import com.galroria.attendance.activities.MainActivity;
import com.galroria.attendance.fragments.ClassesFragment;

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
}
