/*
 * Checks the sort order of the two attendance comparators, the twelve-hour text, ordering and
 * range rule of class times, and the graph strings the database stores for classes and students.
 * The first two tests build plain objects with only the fields under test set. The graph test
 * seeds an occurrence, a group, three students, two values and three classes through db. It then
 * checks how recorded, missing, repeated and canceled attendance show up in class and student
 * graphs.
 */
package com.galroria.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galroria.attendance.comparator.ValueComparator;
import com.galroria.attendance.comparator.WorkgroupComparator;
import com.galroria.attendance.data.Attendance;
import com.galroria.attendance.data.Klass;
import com.galroria.attendance.data.Student;
import com.galroria.attendance.data.Value;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules that sorting, the graphs and the class times rest on. */
public class RulesTest extends AppTest {

	/**
	 * A null value stands for an attendance with nothing recorded; a set value gets id 0 and no
	 * color, since only its description is compared.
	 */
	private static Attendance attendance(String name, String workgroup, String value) {
		Student student = new Student(0, null, name, null);
		student.setWorkgroup(workgroup);
		return new Attendance(student, value == null ? null : new Value(0, value, null), 0, null);
	}

	private static List<String> sorted(java.util.Comparator<Attendance> comparator, Attendance... attendances) {
		Arrays.sort(attendances, comparator);
		List<String> names = new ArrayList<String>();
		for (Attendance attendance : attendances) names.add(attendance.getStudent().getName());
		return names;
	}

	@Test
	public void comparatorsPutUnsetValuesFirstThenSortByValueOrWorkgroupThenName() {
		// ValueComparator puts unset values first, "ann" before "Cid", so names compare ignoring
		// case. It then sorts by value description (Absent, Late, Present).
		assertEquals(List.of("ann", "Cid", "Bob", "Dan", "Eve"), sorted(new ValueComparator(),
				attendance("Eve", "", "Present"), attendance("Cid", "", null), attendance("Dan", "", "Late"),
				attendance("Bob", "", "Absent"), attendance("ann", "", null)));
		// WorkgroupComparator orders by workgroup ("Blue" before "Red"), then by name within each
		// workgroup.
		assertEquals(List.of("Bob", "Dan", "Ann", "Cid"), sorted(new WorkgroupComparator(),
				attendance("Cid", "Red", null), attendance("Dan", "Blue", null), attendance("Ann", "Red", null),
				attendance("Bob", "Blue", null)));
	}

	/**
	 * Only date, hour and minute matter here; every other field is blank or zero.
	 */
	private static Klass klass(long date, int hour, int minute) {
		return new Klass(0, date, hour, minute, "", 0, "", 0, "", false, "", "");
	}

	@Test
	public void classTimesMapToTwelveHoursOrderByDateAndTimeAndIncludeBothBounds() {
		// Hour 0 prints as 12AM, 12 as 12PM and 15 as 3PM; the hour is not padded but the minutes
		// are.
		assertEquals("12:05AM", klass(0, 0, 5).get12HTimeString());
		assertEquals("12:00PM", klass(0, 12, 0).get12HTimeString());
		assertEquals("3:30PM", klass(0, 15, 30).get12HTimeString());
		long day = millis(2026, 2, 2);
		// The date decides before the time, so 9:00 on one day comes before 8:00 on the next.
		assertTrue(klass(day, 9, 0).compareTo(klass(day + 86400000, 8, 0)) < 0);
		assertTrue(klass(day, 9, 0).compareTo(klass(day, 8, 59)) > 0);
		assertTrue(klass(day, 9, 5).compareTo(klass(day, 9, 10)) < 0);
		assertEquals(0, klass(day, 9, 5).compareTo(klass(day, 9, 5)));
		// The class instant is day + 9 × 3,600,000 + 5 × 60,000 = day + 32,700,000 ms. isBetween
		// includes both bounds, so a range one millisecond after it, or ending one millisecond
		// before it, excludes it.
		long at = day + 9 * 3600000 + 5 * 60000;
		assertTrue(klass(day, 9, 5).isBetween(at, at));
		assertFalse(klass(day, 9, 5).isBetween(at + 1, at + 9));
		assertFalse(klass(day, 9, 5).isBetween(at - 9, at - 1));
	}

	@Test
	public void graphsCountRecordedValuesAndFillTheRestWithNoColor() {
		int occurrence = activeOccurrence("Physics");
		int group = group(occurrence, "Lab A");
		int ann = student(group, "1", "Ann", "");
		int bob = student(group, "2", "Bob", "");
		student(group, "3", "Cid", "");
		db.insertValue(occurrence, "Present", "#2ECC71");
		db.insertValue(occurrence, "Absent", "#E74C3C");
		// db lists values by description, so "Absent" is index 0 and "Present" index 1.
		int present = db.getAllValues(occurrence).get(1).getId();
		int absent = db.getAllValues(occurrence).get(0).getId();
		// Classes are inserted out of date order, and the Feb 5 one is canceled.
		int second = (int) db.insertClass(group, millis(2026, 2, 9), 9, 0, "", false, "");
		int first = (int) db.insertClass(group, millis(2026, 2, 2), 9, 0, "", false, "");
		int canceled = (int) db.insertClass(group, millis(2026, 2, 5), 9, 0, "", true, "");

		// With no attendance yet, the class graph is the empty string.
		db.updateClassGraphs(first);
		assertEquals("", db.getKlass(first).getGraph());
		db.insertAttendance(first, ann, absent);
		// Ann is recorded twice; the graph still counts 2 present, so only her last value counts.
		// Bob's absences in other classes do not count here.
		db.insertAttendance(first, ann, present);
		db.insertAttendance(first, bob, present);
		db.insertAttendance(second, bob, absent);
		db.insertAttendance(canceled, bob, absent);
		db.updateClassGraphs(first);
		// Each segment is "color,count" joined by "|": 2 present, and Cid, with nothing recorded,
		// counts under Value.NO_COLOR.
		assertEquals("#2ECC71,2|" + Value.NO_COLOR + ",1", db.getKlass(first).getGraph());
		db.insertAttendance(first, db.getStudentByCode("3").getId(), absent);
		db.updateClassGraphs(first);
		assertEquals("#2ECC71,2|#E74C3C,1", db.getKlass(first).getGraph());

		db.updateStudentGraphs(group);
		List<String> graphs = new ArrayList<String>();
		for (Student student : db.getAllGroupStudents(group)) graphs.add(student.getGraphs().get(0).getValues());
		// A student graph has one color per class in date order (Feb 2, then Feb 9), leaving out
		// the canceled class. Ann has no Feb 9 record, so she gets NO_COLOR there, and Bob's
		// canceled absence is not shown.
		assertEquals(List.of("#2ECC71|" + Value.NO_COLOR, "#2ECC71|#E74C3C", "#E74C3C|" + Value.NO_COLOR), graphs);
	}
}
