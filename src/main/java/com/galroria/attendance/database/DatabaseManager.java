/*
 * Maps the attendance app's SQLite tables to data objects: courses, terms, occurrences (a course
 * in a term), groups, students and their group memberships, weekly schedules, attendance values,
 * classes and per-class attendances. A DatabaseManager is built with a Context, then open() must
 * run before any other call, since every query goes through the database field that open() sets.
 * Reads run a query, walk the Cursor into objects and close it; writes use ContentValues and trim
 * text first. Deletes are followed by VACUUM. Two cached summary strings, a student's per-group
 * graph and a class's graph, are rebuilt on demand by updateStudentGraphs and updateClassGraphs.
 */
package com.galroria.attendance.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import com.galroria.attendance.data.Attendance;
import com.galroria.attendance.data.Course;
import com.galroria.attendance.data.Group;
import com.galroria.attendance.data.Klass;
import com.galroria.attendance.data.Occurrence;
import com.galroria.attendance.data.Schedule;
import com.galroria.attendance.data.Student;
import com.galroria.attendance.data.Term;
import com.galroria.attendance.data.Value;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class DatabaseManager 
{
	/**
	 * Null until open() runs; every query method dereferences it.
	 */
	private SQLiteDatabase database;
	private DatabaseHelper dbHelper;

	/**
	 * Read only by updateStudent, for the JPEG quality of stored photos.
	 */
	private SharedPreferences mPreferences;

	public DatabaseManager(Context context)
	{
		dbHelper = new DatabaseHelper(context);
		mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public void open() throws SQLException 
	{
		database = dbHelper.getWritableDatabase();
		database.execSQL("PRAGMA foreign_keys=ON");
	}

	public void close() 
	{
		dbHelper.close();
	}
	
	/**
	 * Rebuilds the database file so space freed by a delete is returned; each delete method below
	 * calls it right after deleting, which makes deletes slower than the other writes.
	 */
	public void vacuum()
	{
		database.execSQL("VACUUM");
	}

	// Courses
	public List<Course> getAllCourses()
	{
		List<Course> tuples = new ArrayList<Course>();
		// Sorted by title; an empty table gives an empty list, never null.
		Cursor cursor = this.database.query("courses", 
											new String[] {"id", "title"}, 
											null, null, null, null, "title");

		while(cursor.moveToNext() )
		{
			tuples.add(new Course(cursor.getInt(0), cursor.getString(1)));
		}

		cursor.close();

		return tuples;
	}

	/**
	 * Returns null when no course has this id.
	 */
	public Course getCourse(int id)
	{
		Course course = null;

		Cursor cursor = this.database.query("courses", 
											new String[] {"id", "title"}, 
											"id = ?", 
											new String[] {String.valueOf(id)}, 
											null, null, null);

		if(cursor.moveToNext() )
			course = new Course(cursor.getInt(0), cursor.getString(1));

		cursor.close();

		return course;
	}

	public void updateCourse(int id, String title) 
	{
		ContentValues values = new ContentValues();
		values.put("title",  title.trim());
		// Updating an id that matches no row changes nothing and raises no error.
		this.database.update("courses", values, "id = ?", new String[] { String.valueOf(id) });
	}

	public void insertCourse(String title) 
	{
		ContentValues values = new ContentValues();
		values.put("title",  title.trim());
		// insertOrThrow raises SQLException on a constraint failure, so a rejected title reaches
		// the caller instead of being silently dropped.
		this.database.insertOrThrow("courses", null, values);
	}

	public void deleteCourse(int id)
	{
		this.database.delete("courses", "id = ?",  new String[] { String.valueOf(id) });
		vacuum();
	}

	// Groups

	public List<Group> getAllGroups(int occurrenceId)
	{
		// The occurrence must exist: occurrence.getId() is dereferenced below, and the same object
		// is shared by every returned Group.
		Occurrence occurrence = this.getOccurrence(occurrenceId);

		List<Group> tuples = new ArrayList<Group>();
		// LEFT JOIN keeps groups with no members, whose COUNT of the null student column is 0;
		// groups.* is read by position as id, occurrence, name, with the member count as column 3.
		Cursor cursor = this.database.rawQuery( "SELECT groups.*, " + 
				" COUNT(student_groups.student) FROM groups LEFT JOIN " + 
				"student_groups ON groups.id = student_groups.groupe WHERE occurrence = ? GROUP BY groups.id ORDER BY name", 
				new String[] {String.valueOf(occurrence.getId())});

		while(cursor.moveToNext() )
		{
			tuples.add(new Group(cursor.getInt(0), occurrence, cursor.getString(2), cursor.getInt(3)));
		}

		cursor.close();

		return tuples;
	}

	public Group getGroup(int id)
	{
		Group tuple = null;
		// Same count query as getAllGroups but keyed on one group; returns null when none matches.
		Cursor cursor = this.database.rawQuery( "SELECT groups.*, " + 
				" COUNT(student_groups.student) FROM groups LEFT JOIN " + 
				"student_groups ON groups.id = student_groups.groupe WHERE id = ? GROUP BY groups.id ORDER BY name", 
				new String[] {String.valueOf(id)});

		if(cursor.moveToNext() )
			tuple = new Group(cursor.getInt(0), getOccurrence(cursor.getInt(1)), cursor.getString(2), cursor.getInt(3));

		cursor.close();

		return tuple;
	}

	public void updateGroup(int id, String name) 
	{
		ContentValues values = new ContentValues();
		values.put("name",  name.trim());
		this.database.update("groups", values, "id = ?", new String[] { String.valueOf(id) });
	}

	public void insertGroup(String name, int occurrence) 
	{
		ContentValues values = new ContentValues();
		values.put("name",  name.trim());
		values.put("occurrence",  occurrence);
		// The occurrence id is not checked here; with foreign keys on, an unknown id makes
		// insertOrThrow throw.
		this.database.insertOrThrow("groups", null, values);
	}

	public void deleteGroup(int id)
	{
		this.database.delete("groups", "id = ?",  new String[] { String.valueOf(id) });
		vacuum();
	}

	// Occurrences
	public List<Occurrence> getAllOccurrences()
	{
		List<Occurrence> tuples = new ArrayList<Occurrence>();
		// Inner joins drop any occurrence whose course or term row is missing, so the list can
		// hold fewer rows than the table.
		Cursor cursor = this.database.rawQuery( "SELECT occurrences.id, courses.id, courses.title, " +
				"terms.id, terms.description, terms.start, terms.end FROM occurrences " + 
				"JOIN courses ON occurrences.course = courses.id " + 
				"JOIN terms ON occurrences.term = terms.id", null); 

		while(cursor.moveToNext() )
			tuples.add(new Occurrence(cursor.getInt(0), new Course(cursor.getInt(1), cursor.getString(2)), 
					new Term(cursor.getInt(3), cursor.getString(4),  cursor.getLong(5), cursor.getLong(6))));

		cursor.close();

		return tuples;
	}
	
	public List<Occurrence> getActiveOccurrences() 
	{
		List<Occurrence> tuples = new ArrayList<Occurrence>();
		// The current time in epoch milliseconds, so term start and end must be stored in the same
		// unit for the comparison to mean anything.
		long now = java.util.Calendar.getInstance().getTimeInMillis();
		Cursor cursor = this.database.rawQuery( "SELECT occurrences.id, courses.id, courses.title, " +
				"terms.id, terms.description, terms.start, terms.end FROM occurrences " + 
				"JOIN courses ON occurrences.course = courses.id " + 
				"JOIN terms ON occurrences.term = terms.id WHERE start <= ? AND end >= ?", 
				new String[] {String.valueOf(now), String.valueOf(now) });

		while(cursor.moveToNext() )
			tuples.add(new Occurrence(cursor.getInt(0), new Course(cursor.getInt(1), cursor.getString(2)), 
					new Term(cursor.getInt(3), cursor.getString(4),  cursor.getLong(5), cursor.getLong(6))));

		cursor.close();

		return tuples;
	}

	/**
	 * Returns null for an unknown id or when the joined course or term is missing.
	 */
	public Occurrence getOccurrence(int id)
	{
		Occurrence tuple = null;

		Cursor cursor = this.database.rawQuery( "SELECT occurrences.id, courses.id, courses.title, " +
				"terms.id, terms.description, terms.start, terms.end FROM occurrences " + 
				"JOIN courses ON occurrences.course = courses.id " + 
				"JOIN terms ON occurrences.term = terms.id WHERE occurrences.id = ?", 
				new String[] { String.valueOf(id) }); 

		if(cursor.moveToNext() )
			tuple = new Occurrence(cursor.getInt(0), new Course(cursor.getInt(1), cursor.getString(2)), 
					new Term(cursor.getInt(3), cursor.getString(4), cursor.getLong(5), cursor.getLong(6)));

		cursor.close();

		return tuple;
	}

	public void updateOccurrence(int id, int course, int term) 
	{
		ContentValues values = new ContentValues();

		values.put("course", course);
		values.put("term", term);

		this.database.update("occurrences", values, "id = ?", new String[] { String.valueOf(id) });
	}

	public long insertOccurrence(int course, int term) 
	{
		ContentValues values = new ContentValues();

		values.put("course", course);
		values.put("term", term);

		// Returns the new row id, which callers can use to attach groups to the new occurrence.
		return this.database.insertOrThrow("occurrences", null, values);
	}

	public void deleteOccurrence(int id)
	{
		this.database.delete("occurrences", "id = ?",  new String[] { String.valueOf(id) });
		vacuum();
	}

	// Terms
	public List<Term> getAllTerms()
	{
		List<Term> tuples = new ArrayList<Term>();
		Cursor cursor = this.database.query("terms", 
										    new String[] {"id", "description", "start", "end"}, 
										    null, null, null, null, "description");

		while(cursor.moveToNext() )
			tuples.add(new Term(cursor.getInt(0), cursor.getString(1),  cursor.getLong(2), cursor.getLong(3)));

		cursor.close();

		return tuples;
	}

	public Term getTerm(int id)
	{
		Term tuple = null;

		Cursor cursor = this.database.query("terms", 
										    new String[] {"id", "description", "start", "end"}, 
										    "id = ?", 
										    new String[] { String.valueOf(id) }, null, null, null); 

		if(cursor.moveToNext() )
			tuple = new Term(cursor.getInt(0), cursor.getString(1), cursor.getLong(2), cursor.getLong(3));

		cursor.close();

		return tuple;
	}

	/**
	 * start and end are stored as given; nothing checks that start is not after end.
	 */
	public void updateTerm(int id, String description, long start, long end) 
	{
		ContentValues values = new ContentValues();

		values.put("description",  description.trim());
		values.put("start", start);
		values.put("end", end);

		this.database.update("terms", values, "id = ?", new String[] { String.valueOf(id) });
	}

	public void insertTerm(String description, long start, long end) 
	{
		ContentValues values = new ContentValues();

		values.put("description",  description.trim());
		values.put("start", start);
		values.put("end", end);

		this.database.insertOrThrow("terms", null, values);
	}

	public void deleteTerm(int id)
	{
		this.database.delete("terms", "id = ?",  new String[] { String.valueOf(id) });
		vacuum();
	}

	// Students
	public List<Student> getAllStudents(int occurrence)
	{
		List<Student> tuples = new ArrayList<Student>();
		// Inner joins mean a student appears only if a member of at least one group of this
		// occurrence; students.name is sorted with the UNICODE collation.
		Cursor cursor = this.database.rawQuery( "SELECT students.id, students.code, " + 
																									"students.name, " +
																									"student_groups.graph, " + 
																									"students.photo, " +
																									"groups.name " + 
																				"FROM students JOIN " +
																							"student_groups ON students.id = student_groups.student JOIN " +
																							"groups ON student_groups.groupe = groups.id " + 
																				"WHERE occurrence = ? ORDER BY students.name COLLATE unicode, students.id", 
																				new String[] {String.valueOf(occurrence)});

		// A student in several groups of the occurrence comes back as one row per group. Rows for
		// the same student are merged into one Student with one graph per group name. Ordering by
		// id after the name keeps those rows adjacent when two students share a name.
		Student lastStudent = null;

		while(cursor.moveToNext() )
		{
			// A Student is built for every row, but it is kept only when the row starts a new
			// student; merged rows discard it.
			Student student = new Student(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getBlob(4));

			if(lastStudent != null && cursor.getInt(0) == lastStudent.getId() )
			{
				// Adds this row's group name and cached graph string to the student already in the
				// list.
				lastStudent.addGraph(cursor.getString(5), cursor.getString(3));
			}
			else
			{
				student.addGraph(cursor.getString(5), cursor.getString(3));

				tuples.add(student);
				lastStudent = student;
			}
		}

		cursor.close();

		return tuples;
	}

	public List<Student> getAllGroupStudents(int group)
	{
		List<Student> tuples = new ArrayList<Student>();
		// One row per member of the group, so each Student carries exactly one graph, keyed by
		// this group's name, plus the workgroup of this membership.
		Cursor cursor = this.database.rawQuery( "SELECT students.id, students.code, " + 
																									"students.name, " +
																									"student_groups.graph, " + 
																									"student_groups.workgroup, " + 
																									"students.photo, " +
																									"groups.name " + 
																				"FROM students JOIN " +
																							"student_groups ON students.id = student_groups.student JOIN " + 
																							"groups ON student_groups.groupe = groups.id " + 
																				"WHERE groupe = ? ORDER BY students.name COLLATE UNICODE", 
																				new String[] {String.valueOf(group)});

		while(cursor.moveToNext() )
		{
			Student student = new Student(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getBlob(5));
			student.addGraph(cursor.getString(6), cursor.getString(3));
			student.setWorkgroup(cursor.getString(4));
			tuples.add(student);
		}

		cursor.close();

		return tuples;
	}

	public List<String> getStudentNames()
	{
		List<String> tuples = new ArrayList<String>();

		// Every student in the table, not just one occurrence; duplicate names are kept.
		Cursor cursor = this.database.rawQuery("SELECT students.name FROM students ORDER BY students.name COLLATE UNICODE", null);

		while(cursor.moveToNext() )
			tuples.add(cursor.getString(0));

		cursor.close();

		return tuples;
	}

	public List<String> getStudentCodes()
	{
		List<String> tuples = new ArrayList<String>();

		// Students with a null code come back as null entries; sorting puts them first.
		Cursor cursor = this.database.rawQuery("SELECT students.code FROM students ORDER BY students.code COLLATE UNICODE", null);

		while(cursor.moveToNext() )
			tuples.add(cursor.getString(0));

		cursor.close();

		return tuples;
	}

	public Student getStudent(int id)
	{
		Student student = null;

		Cursor cursor = this.database.query("students", 
										    new String[] {"id", "code", "name", "photo"}, 
										    "id = ?", 
										    new String[] { String.valueOf(id) }, null, null, null);

		if(cursor.moveToNext() )
			student = new Student(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getBlob(3));

		cursor.close();

		return student;
	}

	/**
	 * Exact, case-sensitive match on the stored code; returns the first match or null.
	 */
	public Student getStudentByCode(String code)
	{
		Student student = null;

		Cursor cursor = this.database.query("students", 
										    new String[] {"id", "code", "name", "photo"}, 
										    "code = ?", new String[] {code}, null, null, null);

		if(cursor.moveToNext() )
			student = new Student(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getBlob(3));

		cursor.close();

		return student;
	}
	
	/**
	 * Several students may share a name, so this returns a list, empty when none match.
	 */
	public List<Student> getStudentsByName(String name)
	{
		List<Student> students = new ArrayList<Student>();

		Cursor cursor = this.database.query("students", 
										    new String[] {"id", "code", "name", "photo"}, 
										    "name = ?", new String[] {name}, null, null, null);

		while(cursor.moveToNext() )
			students.add(new Student(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getBlob(3)));

		cursor.close();

		return students;
	}
	
	/**
	 * Finds a student other than id that already uses code, for duplicate checks when editing; a
	 * null or blank code skips the query and returns null, so blank codes never count as
	 * duplicates.
	 */
	public Student getOtherStudent(int id, String code)
	{
		Student student = null;

		if(code != null && !code.trim().equals(""))
		{
			Cursor cursor = this.database.query("students", 
											    new String[] {"id", "code", "name", "photo"}, 
											    "id <> ? AND code = ?", 
											    new String[] { String.valueOf(id), code }, null, null, null);

			if(cursor.moveToNext() )
				student = new Student(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getBlob(3));

			cursor.close();
		}

		return student;
	}
	
	public long insertStudent(String code, String name, Bitmap photo)
	{
		if(code != null)
		{
			// A blank code is stored as NULL, not as an empty string, so code lookups and the
			// duplicate test treat it as absent.
			if(code.trim().equals(""))
				code = null;
			else
				code = code.trim();
		}
		
		if(code != null)
		{
			// An existing student with the same code is updated in place instead of inserted, and
			// its id is returned; so this method acts as insert-or-update by code.
			Student otherStudent = getStudentByCode(code);

			if(otherStudent != null)
			{
				updateStudent(otherStudent.getId(), code, name, photo);
				return otherStudent.getId();
			}
		}

		ContentValues values = new ContentValues();
		
		values.put("name", name.trim());
		values.put("code", code == null ? null : code.trim());
		
		if(photo != null)
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// New photos are stored as PNG, while photos written through updateStudent are JPEG at
			// the preferred quality.
			photo.compress(Bitmap.CompressFormat.PNG, 100, bos);
			byte[] bArray = bos.toByteArray();
	
			values.put("photo", bArray);
		}
		else
			values.put("photo", (byte[]) null);
		
		// Returns the new row id; a null name throws on trim() before anything is written.
		return database.insertOrThrow("students", null, values);
	}

	public void addStudentGroup(int group, int student, String workgroup) 
	{
		ContentValues values = new ContentValues();
		
		values.put("groupe", group);
		values.put("student", student);
		// A new membership starts with an empty graph until updateStudentGraphs fills it.
		values.put("graph", "");
		values.put("workgroup", workgroup);
			
		try
		{
			// Any exception, such as a duplicate membership or a missing group or student, is
			// caught and ignored, so the caller gets no sign that no row was added.
			this.database.insertOrThrow("student_groups", null, values);
		}
		catch(Exception e)
		{
			
		}
	}
	
	public void updateStudentGroup(int group, int student, String workgroup) 
	{
		ContentValues values = new ContentValues();
		
		values.put("groupe", group);
		values.put("student", student);
		// workgroup is trimmed here but not in addStudentGroup, and a null workgroup throws.
		values.put("workgroup", workgroup.trim());
		
		this.database.update("student_groups", 
							 values, 
							 "groupe = ? AND student = ?", 
							  new String[] { String.valueOf(group), 
				    		  				 String.valueOf(student) });
	}
	
	/**
	 * Copies the membership's workgroup onto the student and returns true; returns false and
	 * leaves the student unchanged when the student is not in that group.
	 */
	public boolean addGroupData(Student student, int groupId) 
	{
		boolean hasData = false;
	
		Cursor cursor = this.database.rawQuery("SELECT workgroup FROM student_groups WHERE student = ? AND groupe = ?",
																					new String[] {String.valueOf(student.getId()), String.valueOf(groupId)});

		if(cursor.moveToNext() )
		{
			student.setWorkgroup(cursor.getString(0));
			
			hasData = true;
		}
			
		cursor.close();

		return hasData;
	}
	
	public void updateStudent(int id, String code, String name, Bitmap photo)
	{
		if(code != null)
		{
			// Same code normalization as insertStudent: blank becomes NULL, anything else is
			// trimmed.
			if(code.trim().equals(""))
				code = null;
			else
				code = code.trim();
		}

		ContentValues values = new ContentValues();

		values.put("name",  name.trim());
		values.put("code",  code);

		if(photo != null)
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// JPEG quality comes from the pref_photo_quality preference, 80 when unset.
			photo.compress(Bitmap.CompressFormat.JPEG, mPreferences.getInt("pref_photo_quality", 80), bos);
			byte[] bArray = bos.toByteArray();
	
			values.put("photo", bArray);
		}
		else
			values.put("photo", (byte[]) null);

		this.database.update("students", values, "id = ?", new String[] { String.valueOf(id) });
	}

	/**
	 * Rebuilds each member's cached graph for this group: one entry per non-canceled class in
	 * date, hour, minute order, joined with "|". With three classes where the student has a value
	 * of color A, no record, then color B, the string becomes "A|" + Value.NO_COLOR + "|B". It
	 * runs one getAttendance query per student per class.
	 */
	public void updateStudentGraphs(int group)
	{
		List<Student> students = getAllGroupStudents(group);
		List<Klass> classes = getAllActiveKlasses(group);

		for(Student student : students)
		{
			String graph = "";

			for(Klass tuple : classes)
			{
				Attendance attendance = getAttendance(student, tuple);

				// The separator goes before every entry but the first, so there is no leading or
				// trailing "|".
				if(!graph.equals("") )
					graph += "|";

				// A class with no attendance record still takes a slot, keeping positions aligned
				// with the class list.
				if(attendance == null)
					graph += Value.NO_COLOR;
				else
					graph += attendance.getValue().getColor();
			}

			ContentValues values = new ContentValues();
			values.put("graph",  graph);
			this.database.update("student_groups", values, "student = ? AND groupe = ?", 
														   new String[] { String.valueOf(student.getId()), String.valueOf(group) });
		}
	}

	public void deleteStudent(int id)
	{
		// Removing the student row; with foreign keys on, what happens to its memberships and
		// attendances depends on the schema's ON DELETE rules.
		this.database.delete("students", "id = ?",  new String[] { String.valueOf(id) });
		vacuum();
	}
	
	public void removeStudent(int student, int group) 
	{
		// Drops only the group membership; the student row and its attendances stay, and no VACUUM
		// follows.
		this.database.delete("student_groups", "student = ? and groupe = ?",  new String[] { String.valueOf(student), String.valueOf(group) });
	}
	
	/**
	 * Moves every group membership of oldStudentId to newStudentId; attendances and the old
	 * student row are not touched here.
	 */
	public void mergeStudents(int oldStudentId, int newStudentId) 
	{
		ContentValues values = new ContentValues();
		values.put("student", newStudentId);
		
		try
		{
			// If the update throws, the exception is ignored and the caller is not told.
			this.database.update("student_groups", values, "student = ?", new String[] { String.valueOf(oldStudentId) });
		}
		catch(Exception e)
		{}
	}

	// Schedules
	public Schedule getSchedule(int id)
	{
		Schedule tuple = null;
		// schedules.* is read by position as id, groupe, day, hour, minute, room; the join drops
		// schedules whose group row is gone.
		Cursor cursor = this.database.rawQuery("SELECT schedules.* FROM schedules JOIN groups ON schedules.groupe = groups.id WHERE schedules.id = ?", 
							new String[]{String.valueOf(id)}); 
	
		if(cursor.moveToNext() )
			tuple = new Schedule(cursor.getInt(0), getGroup(cursor.getInt(1)), cursor.getInt(2), cursor.getInt(3), cursor.getInt(4), cursor.getString(5));
		
		cursor.close();
		
		return tuple;
	}
	
	public List<Schedule> getAllSchedules(int occurrence)
	{
		List<Schedule> tuples = new ArrayList<Schedule>();
		// Ordered by day then time, so schedules of one weekday are contiguous.
		Cursor cursor = this.database.rawQuery("SELECT schedules.* FROM schedules JOIN groups ON schedules.groupe = groups.id WHERE groups.occurrence = ? ORDER BY day, hour, minute", 
			new String[] {String.valueOf(occurrence)});
	
		while(cursor.moveToNext() )
			tuples.add(new Schedule(cursor.getInt(0), getGroup(cursor.getInt(1)), cursor.getInt(2), cursor.getInt(3), cursor.getInt(4), cursor.getString(5)));
		
		cursor.close();
		
		return tuples;
	}
	
	/**
	 * Same as the one-argument form, limited to a single day value.
	 */
	public List<Schedule> getAllSchedules(int occurrence, int day)
	{
		List<Schedule> tuples = new ArrayList<Schedule>();	
		Cursor cursor = this.database.rawQuery("SELECT schedules.* FROM schedules JOIN groups ON schedules.groupe = groups.id WHERE groups.occurrence = ? AND day = ? ORDER BY day, hour, minute", 
			new String[] {String.valueOf(occurrence), String.valueOf(day)});
		
		while(cursor.moveToNext() )
			tuples.add(new Schedule(cursor.getInt(0), getGroup(cursor.getInt(1)), cursor.getInt(2), cursor.getInt(3), cursor.getInt(4), cursor.getString(5)));
		
		cursor.close();
		
		return tuples;
	}
	
	public void insertSchedule(int group, int day, int hour, int minute, String room)
	{
		ContentValues values = new ContentValues();
		
		values.put("groupe", group);
		values.put("day", day);
		values.put("hour", hour);
		values.put("minute", minute);
		values.put("room", room.trim());
		
		this.database.insertOrThrow("schedules", null, values);
	}
	
	public void updateSchedule(int id, int group, int day, int hour, int minute, String room)
	{
		ContentValues values = new ContentValues();
		
		values.put("groupe", group);
		values.put("day", day);
		values.put("hour", hour);
		values.put("minute", minute);
		values.put("room", room.trim());
		
		this.database.update("schedules", values, "id = ?", new String[] { String.valueOf(id) });
	}
	
	public void deleteSchedule(int id)
	{
		this.database.delete("schedules", "id = ?",  new String[] { String.valueOf(id) });
		vacuum();
	}

	// Attendance Values
	public void insertValue(int occurrence, String description, String color) 
	{
		ContentValues values = new ContentValues();
		
		values.put("occurrence", occurrence);
		values.put("description", description.trim());
		values.put("color", color.trim());
		
		// Values belong to one occurrence; each occurrence keeps its own set of labels and colors.
		this.database.insertOrThrow("attendance_values", null, values);
	}

	public void updateValue(int id, String description, String color) 
	{
		ContentValues values = new ContentValues();
		
		values.put("description",  description.trim());
		values.put("color",  color.trim());

		this.database.update("attendance_values", values, "id = ?", new String[] { String.valueOf(id) });
	}

	public List<Value> getAllValues(int occurrence) 
	{
		List<Value> tuples = new ArrayList<Value>();
		// Sorted by description, not by id or color.
		Cursor cursor = this.database.query("attendance_values", new String[] {"id", "description", "color"}, 
																			   "occurrence = ?",
																			   new String[] { String.valueOf(occurrence) }, null, null, "description");

		while(cursor.moveToNext() )
			tuples.add(new Value(cursor.getInt(0), cursor.getString(1), cursor.getString(2)));

		cursor.close();

		return tuples;
	}

	public void removeValue(int id) 
	{
		// No VACUUM follows, unlike the other deletes.
		this.database.delete("attendance_values", "id = ?", new String[] { String.valueOf(id) });
	}
	
	// Students classes
	public Attendance getAttendance(Student student, Klass klass) 
	{
		Attendance attendance = null;
		// attendance_values.* is read by position: 0 is the value id, 2 the description, 3 the
		// color, and 4 the note appended after it; column 1 is skipped.
		Cursor cursor = this.database.rawQuery("SELECT attendance_values.*, attendances.note " +
																													   "FROM attendances JOIN " +
																													   				"attendance_values ON attendances.value = attendance_values.id " +
																		   										  "WHERE class = ? AND student = ?",
																		   										  new String[] { String.valueOf(klass.getId()), String.valueOf(student.getId()) }); 
		if(cursor.moveToNext() )
			attendance = new Attendance(student, new Value(cursor.getInt(0), cursor.getString(2), cursor.getString(3)), klass.getId(), cursor.getString(4));

		cursor.close();

		return attendance;
	}
	
	/**
	 * Keyed by student id, so each student has at most one entry; students with no record for the
	 * class are absent, not null.
	 */
	public Hashtable<Integer, Attendance> getAllAttendances(int classId)
	{
		Hashtable<Integer, Attendance> tuples = new Hashtable<Integer, Attendance>();
		Cursor cursor = this.database.rawQuery( "SELECT students.id, students.code, students.name, " +
																									 "attendance_values.description, attendance_values.color, attendance_values.id, " + 
																									 "attendances.class, student_groups.graph, student_groups.workgroup, " + 
																									 "students.photo, groups.name, attendances.note " + 
																			 "FROM attendances JOIN " +
																			 					 		 "students ON students.id = attendances.student JOIN " +
																			 					 		 "attendance_values ON attendances.value = attendance_values.id JOIN " +
																			 					 		 "classes ON classes.id = attendances.class JOIN " + 
																			 					 		 "student_groups ON student_groups.groupe = classes.groupe AND student_groups.student = students.id JOIN " +
																			 					 		 "groups ON student_groups.groupe = groups.id " +
																		   				"WHERE attendances.class = ?", 
																		   				new String[] { String.valueOf(classId) }); 

		while(cursor.moveToNext() )
		{
			Student student = new Student(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getBlob(9));
			student.addGraph(cursor.getString(10), cursor.getString(7));
			student.setWorkgroup(cursor.getString(8));

			tuples.put(cursor.getInt(0), 
					   new Attendance(student, new Value(cursor.getInt(5), cursor.getString(3), cursor.getString(4)), cursor.getInt(6), cursor.getString(11)));
		}

		cursor.close();

		return tuples;
	}
	
	public void updateAttendance(int classId, int student, int value) 
	{
		ContentValues values = new ContentValues();

		values.put("value",  value);

		// Only an existing record is changed; with no record for the pair nothing happens.
		this.database.update("attendances", values, "class = ? AND student = ?", new String[] { String.valueOf(classId), String.valueOf(student) });
	}
	
	public void updateAttendanceNote(int classId, int student, String note) 
	{
		ContentValues values = new ContentValues();

		// A null note throws on trim().
		values.put("note",  note.trim());

		this.database.update("attendances", values, "class = ? AND student = ?", new String[] { String.valueOf(classId), String.valueOf(student) });
	}
	
	public void removeAttendance(int classId, int student) 
	{
		this.database.delete("attendances", "class = ? AND student = ?", new String[] { String.valueOf(classId), String.valueOf(student) });
	}

	public void removeAllAttendances(int classId) 
	{
		this.database.delete("attendances", "class = ?", new String[] { String.valueOf(classId) });
	}

	/**
	 * Insert-or-update: a constraint failure, such as an existing record for this class and
	 * student, falls back to updating its value, so the note stays. Other exceptions are not
	 * caught.
	 */
	public void insertAttendance(int classId, int student, int value) 
	{
		ContentValues values = new ContentValues();

		values.put("class",  classId);
		values.put("student",  student);
		values.put("value",  value);

		try
		{
			this.database.insertOrThrow("attendances", null, values);
		}
		catch(SQLiteConstraintException e)
		{
			updateAttendance(classId, student, value);
		}
	}

	// classes
	public List<Klass> getAllKlasses(int groupId)
	{
		List<Klass> tuples = new ArrayList<Klass>();
		// Inner joins through groups, occurrences and courses supply the course title; canceled is
		// stored as 0 or 1 and read back by comparing with 1.
		Cursor cursor = this.database.rawQuery( "SELECT classes.id, date, hour, minute, summary, groupe, groups.name, groups.occurrence, classes.graph, classes.canceled, classes.room, courses.title " +
				  																			  "FROM classes JOIN " + 
				  																			  			  "groups ON classes.groupe = groups.id JOIN " +
				  																			  			  "occurrences ON groups.occurrence = occurrences.id JOIN " +
				  																			  			  "courses ON occurrences.course = courses.id " + 
				  																			  "WHERE groupe = ? ORDER BY date, hour, minute", 
				  																			  new String[] {String.valueOf(groupId)});

		while(cursor.moveToNext())
			tuples.add(new Klass(cursor.getInt(0), cursor.getLong(1), cursor.getInt(2), cursor.getInt(3), cursor.getString(4), 
							   					cursor.getInt(5), cursor.getString(6), cursor.getInt(7), cursor.getString(8), 
							   					cursor.getInt(9) == 1, cursor.getString(10), cursor.getString(11)));

		cursor.close();

		return tuples;
	}
	
	public List<Klass> getAllActiveKlasses(int groupId)
	{
		List<Klass> tuples = new ArrayList<Klass>();
		// Same query as getAllKlasses with canceled = 0, so updateStudentGraphs gives canceled
		// classes no slot.
		Cursor cursor = this.database.rawQuery( "SELECT classes.id, date, hour, minute, summary, groupe, groups.name, groups.occurrence, classes.graph, classes.canceled, classes.room, courses.title " +
				  																			  "FROM classes JOIN " + 
				  																			  			  "groups ON classes.groupe = groups.id JOIN " +
				  																			  			  "occurrences ON groups.occurrence = occurrences.id JOIN " +
				  																			  			  "courses ON occurrences.course = courses.id " + 
				  																			  "WHERE canceled = 0 AND groupe = ? ORDER BY date, hour, minute", 
				  																			  new String[] { String.valueOf(groupId) });

		while(cursor.moveToNext() )
			tuples.add(new Klass(cursor.getInt(0), cursor.getLong(1), cursor.getInt(2), cursor.getInt(3), cursor.getString(4), 
												cursor.getInt(5), cursor.getString(6), cursor.getInt(7), cursor.getString(8), 
												cursor.getInt(9) == 1, cursor.getString(10), cursor.getString(11)));

		cursor.close();

		return tuples;
	}
	
	public List<Klass> getAllOccurrenceKlasses(int occurenceId)
	{
		List<Klass> tuples = new ArrayList<Klass>();
		// The course title is taken from this occurrence for every row instead of from a join; an
		// unknown occurrence id makes the dereference below throw.
		Occurrence occurrence = getOccurrence(occurenceId);
		
		Cursor cursor = this.database.rawQuery( "SELECT classes.id, date, hour, minute, summary, groupe, " + 
																											  "groups.name, groups.occurrence, classes.graph, " + 
																											  "classes.canceled, classes.room " + 
																			  "FROM classes JOIN " + 
																			  			 	 	"groups ON classes.groupe = groups.id " +
																			  "WHERE occurrence = ? ORDER BY date, hour, minute", 
																			  new String[] {String.valueOf(occurenceId)});

		while(cursor.moveToNext())
			tuples.add(new Klass(cursor.getInt(0), cursor.getLong(1), cursor.getInt(2), cursor.getInt(3), cursor.getString(4), 
												cursor.getInt(5), cursor.getString(6), cursor.getInt(7), cursor.getString(8), 
												cursor.getInt(9) == 1, cursor.getString(10), occurrence.getCourse().getTitle()));

		cursor.close();

		return tuples;
	}

	public Klass getKlass(int id)
	{
		Klass tuple = null;

		Cursor cursor = this.database.rawQuery( "SELECT classes.id, date, hour, minute, summary, groupe, " + 
																			"groups.name, groups.occurrence, classes.graph, " + 
																			"classes.canceled, classes.room " + 
																			"FROM classes JOIN " + 
																						"groups ON classes.groupe = groups.id " +
																			"WHERE classes.id = ?", 
																			new String[] { String.valueOf(id) }); 

		if(cursor.moveToNext() )
			tuple = new Klass(cursor.getInt(0), cursor.getLong(1), cursor.getInt(2), cursor.getInt(3), cursor.getString(4), 
											      cursor.getInt(5), cursor.getString(6), cursor.getInt(7), cursor.getString(8), 
											      cursor.getInt(9) == 1, cursor.getString(10), null);

		cursor.close();

		return tuple;
	}

	/**
	 * Looks up a class by group and start time; if several match, only the first row is returned,
	 * and null when none does.
	 */
	public Klass getKlass(int groupId, long date, int hour, int minute)
	{
		Klass tuple = null;
		Cursor cursor = this.database.rawQuery( "SELECT classes.id, date, hour, minute, summary, groupe, " + 
																						"groups.name, groups.occurrence, classes.graph, " + 
																						"classes.canceled, classes.room " + 
																		"FROM classes JOIN " + 
																			"groups ON classes.groupe = groups.id " +
																		"WHERE classes.groupe = ? AND classes.date = ? AND " +
																			"classes.hour = ? AND classes.minute = ?", new String[] { String.valueOf(groupId), 
																																																															String.valueOf(date), 
																																																															String.valueOf(hour), 
																																																															String.valueOf(minute) }); 

		if(cursor.moveToNext() )
			tuple = new Klass(cursor.getInt(0), cursor.getLong(1), cursor.getInt(2), cursor.getInt(3), cursor.getString(4), 
											      cursor.getInt(5), cursor.getString(6), cursor.getInt(7), cursor.getString(8), 
											      cursor.getInt(9) == 1, cursor.getString(10), null);

		cursor.close();

		return tuple;
	}

	public long insertClass(int group, long date, int hour, int minute, String summary, boolean canceled, String room) 
	{
		ContentValues values = new ContentValues();

		values.put("groupe",  group);
		values.put("date", date);
		values.put("hour", hour);
		values.put("minute", minute);
		values.put("summary", summary.trim());
		values.put("graph", "");
		values.put("canceled", (canceled ? 1 : 0));
		// A null room is stored as an empty string so the column never holds NULL from this path.
		values.put("room", room == null ? "" : room.trim());

		// Returns the new row id; the graph starts empty until updateClassGraphs runs.
		return this.database.insertOrThrow("classes", null, values);
	}

	public void updateClass(int id, int group, long date, int hour, int minute, String room)
	{
		ContentValues values = new ContentValues();

		values.put("groupe",  group);
		values.put("date",  date);
		values.put("hour",  hour);
		values.put("minute", minute);
		values.put("room", room == null ? "" : room.trim());

		// Summary, canceled state and graph are left as they are; they have their own update
		// methods.
		this.database.update("classes", values, "id = ?", new String[] { String.valueOf(id) });
	}

	public void deleteClass(int id)
	{
		this.database.delete("classes", "id = ?",  new String[] { String.valueOf(id) });
		vacuum();
	}
	
	public void updateClassSummary(int id, String summary) 
	{
		ContentValues values = new ContentValues();

		values.put("summary",  summary.trim());

		this.database.update("classes", values, "id = ?", new String[] { String.valueOf(id) });
	}

	public void updateClassRoom(int id, String room)
	{
		ContentValues values = new ContentValues();

		values.put("room",  room.trim());

		this.database.update("classes", values, "id = ?", new String[] { String.valueOf(id) });
	}

	public void updateClassState(int id, boolean canceled) 
	{
		ContentValues values = new ContentValues();

		values.put("canceled",  (canceled ? 1 : 0));

		// Cancelling clears the cached graph, while reinstating leaves it empty until
		// updateClassGraphs runs again.
		if(canceled)
			values.put("graph",  "");

		this.database.update("classes", values, "id = ?", new String[] { String.valueOf(id) });
	}
	
	/**
	 * Rebuilds the class's graph as "color,count" pairs joined with "|", one per distinct value
	 * color among its attendances. Values sharing a color are merged by GROUP BY. An unknown class
	 * id does nothing.
	 */
	public void updateClassGraphs(int id) 
	{
		Klass tuple = getKlass(id);
		
		if(tuple != null)
		{
			// The denominator is the group's current membership, counted by loading every member.
			int students = this.getAllGroupStudents(tuple.getGroupId()).size();
			String graph = "";

			Cursor cursor = this.database.rawQuery("SELECT attendance_values.color, COUNT(*) FROM classes JOIN attendances ON attendances.class = classes.id " +
																							  " JOIN attendance_values ON attendances.value = attendance_values.id " + 
																							  " WHERE classes.id = ? GROUP BY attendance_values.color", new String[] { String.valueOf(id) });

			int total = 0;

			while(cursor.moveToNext() )
			{
				if(!graph.equals("") )
					graph += "|";

				graph += cursor.getString(0) + "," + cursor.getInt(1);
				total += cursor.getInt(1);
			}

			cursor.close();

			// Filler for unmarked students is added only when some but not all are marked: with 20
			// members, 12 marked A and 5 marked B, the graph is "A,12|B,5|" + Value.NO_COLOR +
			// ",3". With none marked the graph stays empty, and with 20 or more marked there is no
			// filler.
			if(total > 0 && total < students)
			{
				if(!graph.equals("") )
					graph += "|";

				graph += Value.NO_COLOR + "," + (students - total);
			}

			ContentValues values = new ContentValues();
			
			values.put("graph",  graph);
			
			this.database.update("classes", values, "id = ?", new String[] { String.valueOf(id) });
		}
	}
}
