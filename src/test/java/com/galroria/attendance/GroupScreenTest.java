/*
 * Drives the group and student editing screens: creating students in a group, filling the form
 * from a known code, merging when an edit takes another student's code, and removing a membership.
 * It also sets photos from a file, the camera or the gallery. Media is a content provider that
 * answers any query with one row whose _data column is the stored path, so a gallery pick resolves
 * to a real file. Photos are checked by decoding the stored bytes back into bitmaps.
 */
package com.galroria.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.galroria.attendance.activities.GroupActivity;
import com.galroria.attendance.activities.edit.EditStudentActivity;
import com.galroria.attendance.data.Student;
import com.ipaulpro.afilechooser.FileChooserActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class GroupScreenTest extends AppTest {

	private GroupActivity groupScreen(int occurrence, int group) {
		return start(GroupActivity.class, new Intent().putExtra("group_id", group).putExtra("occurrence_id", occurrence));
	}

	private static void type(EditStudentActivity edit, int id, String text) {
		((EditText) edit.findViewById(id)).setText(text);
	}

	@Test
	public void groupStudentsAreCreatedEditedCompletedMergedAndRemoved() {
		int occurrence = activeOccurrence("Physics");
		int labA = group(occurrence, "Lab A");
		int labB = group(occurrence, "Lab B");
		// Zoe and Max start out only in Lab B.
		int zoe = student(labB, "9", "Zoe", "");
		student(labB, "5", "Max", "");
		GroupActivity screen = groupScreen(occurrence, labA);
		tab(screen, 1);
		menu(screen, R.id.menu_new_student);
		EditStudentActivity edit = next(screen, EditStudentActivity.class);
		type(edit, R.id.edit_name, "Ann");
		type(edit, R.id.edit_code, "1");
		type(edit, R.id.edit_workgroup, "Red");
		menu(edit, R.id.menu_accept);

		menu(screen, R.id.menu_new_student);
		edit = next(screen, EditStudentActivity.class);
		// Choosing the first suggestion for code 5 fills the form from Max, so accepting adds the
		// existing Max to Lab A instead of creating a new student.
		AutoCompleteTextView code = (AutoCompleteTextView) edit.findViewById(R.id.edit_code);
		code.setText("5");
		code.getOnItemClickListener().onItemClick(null, null, 0, 0);
		assertEquals("Max", ((EditText) edit.findViewById(R.id.edit_name)).getText().toString());
		menu(edit, R.id.menu_accept);
		tab(screen, 0);
		tab(screen, 1);
		// Rows are name, code and workgroup.
		assertEquals(List.of("Ann 1 Red", "Max 5 "), rows(list(screen)));

		click(list(screen), 0);
		edit = next(screen, EditStudentActivity.class);
		assertEquals("Red", ((EditText) edit.findViewById(R.id.edit_workgroup)).getText().toString());
		type(edit, R.id.edit_workgroup, "Blue");
		// Code 9 is held by Zoe, so accepting asks to merge instead of saving.
		type(edit, R.id.edit_code, "9");
		menu(edit, R.id.menu_accept);
		assertEquals(edit.getString(R.string.title_merge_students), org.robolectric.Shadows.shadowOf(dialog()).getTitle());
		// After the merge Zoe's row is gone and Ann holds code 9, keeping her own name and Zoe's
		// place in Lab B.
		answer(AlertDialog.BUTTON_POSITIVE);
		assertNull(db.getStudent(zoe));
		Student ann = db.getStudentByCode("9");
		assertEquals("Ann", ann.getName());
		// names() repeats each name once per entry of getGraphs, which gives two Anns and two
		// Maxes across the two groups.
		assertEquals(List.of("Ann", "Ann", "Max", "Max"), names(db.getAllStudents(occurrence)));
		assertEquals("Blue", db.getAllGroupStudents(labA).get(0).getWorkgroup());

		click(list(screen), 0);
		edit = next(screen, EditStudentActivity.class);
		// Removing from the Lab A screen drops only that membership, so Lab B still has both
		// members.
		menu(edit, R.id.menu_remove_student);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Max", db.getAllGroupStudents(labA).get(0).getName());
		assertEquals(1, db.getAllGroupStudents(labA).size());
		assertEquals(2, db.getAllGroupStudents(labB).size());
	}

	/**
	 * Repeats each student's name once per element of getGraphs, so a student in two groups
	 * appears twice.
	 */
	private static List<String> names(List<Student> students) {
		List<String> names = new java.util.ArrayList<String>();
		for (Student student : students)
			for (int i = 0; i < student.getGraphs().size(); i++) names.add(student.getName());
		return names;
	}

	/** Stands in for the media store of the device: one image, read from a file. */
	public static class Media extends ContentProvider {
		/**
		 * Path returned by every query; it is set before the provider is registered.
		 */
		static String path;
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { "_data" });
			cursor.addRow(new Object[] { path });
			return cursor;
		}
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/**
	 * Writes a 300×400 JPEG under external storage and creates any missing folders.
	 */
	private static File picture(String name) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), name);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	private static Bitmap stored(Student student) {
		return BitmapFactory.decodeByteArray(student.getPhoto(), 0, student.getPhoto().length);
	}

	@Test
	public void photosFromFileCameraAndGalleryAreScaledAndDiscardClearsThem() throws Exception {
		int occurrence = activeOccurrence("Physics");
		int ann = student(group(occurrence, "Lab A"), "1", "Ann", "");
		File file = picture("ann.jpg");
		EditStudentActivity edit = start(EditStudentActivity.class, new Intent().putExtra("student_id", ann));
		View actions = edit.findViewById(R.id.image_actions);
		edit.findViewById(R.id.image_photo).performClick();
		assertEquals(View.VISIBLE, actions.getVisibility());
		edit.findViewById(R.id.image_photo_from_file).performClick();
		FileChooserActivity chooser = next(edit, FileChooserActivity.class);
		// Clicking the last chooser entry picks the picture just written.
		click(chooser.getListView(), chooser.getListAdapter().getCount() - 1);
		result(chooser, edit);
		// Returning a result hides the photo action bar again.
		assertEquals(View.INVISIBLE, actions.getVisibility());
		menu(edit, R.id.menu_accept);
		// The 300×400 picture is stored as 70×100, so the stored size does not follow the source's
		// aspect ratio.
		assertEquals(70, stored(db.getStudent(ann)).getWidth());
		assertEquals(100, stored(db.getStudent(ann)).getHeight());

		edit = start(EditStudentActivity.class, new Intent().putExtra("student_id", ann));
		// Discarding and then accepting leaves the student with no photo.
		edit.findViewById(R.id.image_photo_discard).performClick();
		menu(edit, R.id.menu_accept);
		assertNull(db.getStudent(ann).getPhoto());

		edit = start(EditStudentActivity.class, new Intent().putExtra("student_id", ann));
		edit.findViewById(R.id.image_photo_from_camera).performClick();
		// The 20×30 camera bitmap is also stored 100 high, so small pictures are enlarged too.
		result(edit, new Intent().putExtra("data", Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888)));
		menu(edit, R.id.menu_accept);
		assertEquals(100, stored(db.getStudent(ann)).getHeight());

		Media.path = picture("gallery/bob.jpg").getPath();
		// Registers Media under the authority of the content URI used below, so the gallery result
		// resolves to bob.jpg.
		Robolectric.setupContentProvider(Media.class, "media");
		edit = start(EditStudentActivity.class, new Intent().putExtra("student_id", ann));
		// The photo is discarded first, so the stored picture can only come from the gallery.
		edit.findViewById(R.id.image_photo_discard).performClick();
		edit.findViewById(R.id.image_photo_from_gallery).performClick();
		result(edit, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		menu(edit, R.id.menu_accept);
		assertEquals(70, stored(db.getStudent(ann)).getWidth());
	}
}
