/*
 * Checks database rules through the inherited db. insertStudent trims codes and stores blank ones
 * as null. A code that is already held returns that student's id and updates the row.
 * getActiveOccurrences keeps only the occurrence whose term covers the current time. mergeStudents
 * hands the first student's group memberships and workgroups to the second and leaves the first
 * student's row in place.
 */
package com.galroria.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galroria.attendance.data.Occurrence;
import com.galroria.attendance.data.Student;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class DatabaseRulesTest extends AppTest {

	@Test
	public void insertStudentStoresBlankCodesAsNullAndUpdatesTheHolderOfAKnownCode() {
		// A whitespace-only code and an empty code both give a student with no code, and both rows
		// are kept.
		int blank = (int) db.insertStudent("  ", "Ann", null);
		int other = (int) db.insertStudent("", "Bob", null);
		assertNull(db.getStudent(blank).getCode());
		assertEquals(2, db.getStudentsByName("Ann").size() + db.getStudentsByName("Bob").size());
		// The surrounding spaces are trimmed, so " A1 " is stored as "A1".
		int first = (int) db.insertStudent(" A1 ", "Cid", null);
		assertEquals("A1", db.getStudent(first).getCode());
		// Inserting a code that is already held returns the existing id and renames that student
		// instead of adding a row, so three names remain.
		assertEquals(first, (int) db.insertStudent("A1", "Cid Smith", null));
		assertEquals("Cid Smith", db.getStudent(first).getName());
		assertEquals(3, db.getStudentNames().size());
		assertEquals("Bob", db.getStudent(other).getName());
	}

	@Test
	public void activeOccurrencesAreThoseWhoseTermHoldsNow() {
		long now = System.currentTimeMillis();
		long day = 86400000L;
		// The terms end a day before now, straddle now, and start a day after now, so only "Now"
		// is active.
		occurrence("Past", "Past term", now - 9 * day, now - day);
		occurrence("Now", "Now term", now - day, now + day);
		occurrence("Future", "Future term", now + day, now + 9 * day);
		List<String> active = new ArrayList<String>();
		for (Occurrence occurrence : db.getActiveOccurrences()) active.add(occurrence.getText());
		assertEquals(List.of("Now"), active);
	}

	@Test
	public void mergeMovesTheMembershipsUnlessOneWouldClash() {
		int occurrence = activeOccurrence("Physics");
		int labA = group(occurrence, "Lab A");
		int labB = group(occurrence, "Lab B");
		int old = student(labA, "1", "Ann", "Red");
		// Old is now a member of both Lab A and Lab B.
		db.addStudentGroup(labB, old, "");
		int fresh = (int) db.insertStudent("2", "Ann", null);
		// Fresh takes old's place and its "Red" workgroup in both groups, while old's own student
		// row stays.
		db.mergeStudents(old, fresh);
		assertEquals(fresh, db.getAllGroupStudents(labA).get(0).getId());
		assertEquals("Red", db.getAllGroupStudents(labA).get(0).getWorkgroup());
		assertEquals(fresh, db.getAllGroupStudents(labB).get(0).getId());
		assertEquals("Ann", db.getStudent(old).getName());

		int third = student(labA, "3", "Cid", "");
		// Third is already in Lab A, so moving fresh there would clash. Afterwards Lab A still
		// lists fresh and third, and Lab B still holds fresh, so no membership moved at all.
		db.mergeStudents(fresh, third);
		List<Integer> members = new ArrayList<Integer>();
		for (Student student : db.getAllGroupStudents(labA)) members.add(student.getId());
		assertEquals(List.of(fresh, third), members);
		assertEquals(fresh, db.getAllGroupStudents(labB).get(0).getId());
	}
}
