/*
 * Creates or edits one student, optionally inside a group, and writes the form through
 * DatabaseManager. onCreate reads the group_id and student_id extras, where 0 means no group or a
 * new student, fills the fields from the stored student, and sets up name and code autocompletion
 * that pulls in an existing student's details when a suggestion is picked. The photo lives in
 * mBitmapPhoto: the file chooser, camera and gallery results in onActivityResult replace it, and
 * the discard action clears it. Accepting runs saveDataAndFinish, first asking to confirm a merge
 * when a changed code belongs to another student.
 */
package com.galroria.attendance.activities.edit;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.galroria.attendance.R;
import com.galroria.attendance.data.Student;
import com.galroria.attendance.database.DatabaseManager;
import com.galroria.attendance.fonts.FontUtils;
import com.galroria.attendance.importer.PhotoImporter;
import com.ipaulpro.afilechooser.FileChooserActivity;
import com.ipaulpro.afilechooser.utils.FileUtils;

import java.io.File;
import java.util.List;

public class EditStudentActivity extends EditActivity {

	/**
	 * Request codes that onActivityResult switches on to tell which photo source returned, so the
	 * three values must stay distinct.
	 */
	protected static final int FILE_CHOOSER_RESULT = 100;
	protected static final int CAMERA_REQUEST = 101;
	protected static final int GALLERY_REQUEST = 102;

	private AutoCompleteTextView mEditName;
	private AutoCompleteTextView mEditCode;
	private EditText mEditWorkgroup;
	private ImageView mImagePhoto;
	private ImageView mImagePhotoFromFile;
	private ImageView mImagePhotoFromCamera;
	private ImageView mImagePhotoFromGallery;
	private ImageView mImagePhotoDiscard;
	private LinearLayout mLayoutActions;

	/**
	 * Zero in either id means no group context or a new student. The visible fields, the menu
	 * items and the save path all branch on these two values.
	 */
	private int mGroupId;
	private int mStudentId;

	/**
	 * Photo written on save. Null means no photo, which the view shows as the default student
	 * drawable.
	 */
	private Bitmap mBitmapPhoto;
	private boolean mDataLoaded = false;
	/**
	 * Holds the result of addGroupData while loading, and on save it chooses between updating and
	 * adding the student's group row.
	 */
	private boolean mHasGroupData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Before Ice Cream Sandwich the window title is dropped. requestWindowFeature has to run
		// before setContentView.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		setContentView(R.layout.edit_student);
		mGroupId = getIntent().getIntExtra("group_id", 0);
		mStudentId = getIntent().getIntExtra("student_id", 0);

		mEditName = (AutoCompleteTextView) findViewById(R.id.edit_name);
		mEditCode = (AutoCompleteTextView) findViewById(R.id.edit_code);
		mEditWorkgroup = (EditText) findViewById(R.id.edit_workgroup);
		mLayoutActions = (LinearLayout) findViewById(R.id.image_actions);
		mImagePhotoFromFile = (ImageView) findViewById(R.id.image_photo_from_file);
		mImagePhotoFromCamera = (ImageView) findViewById(R.id.image_photo_from_camera);
		mImagePhotoFromGallery = (ImageView) findViewById(R.id.image_photo_from_gallery);
		mImagePhotoDiscard = (ImageView) findViewById(R.id.image_photo_discard);
		mImagePhoto = (ImageView) findViewById(R.id.image_photo);
		// Without a group there is no workgroup to edit, so the field and both of its labels are
		// hidden.
		if (mGroupId == 0) {
			mEditWorkgroup.setVisibility(View.GONE);
			findViewById(R.id.text_workgroup).setVisibility(View.GONE);
			findViewById(R.id.text_workgroup_description).setVisibility(
					View.GONE);
		} else {
			setTitle(R.string.title_edit_student);
		}
		mImagePhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the photo toggles the row of photo actions between visible and
				// invisible. Each action that changes the photo hides the row again.
				mLayoutActions
						.setVisibility(mLayoutActions.getVisibility() == View.INVISIBLE ? View.VISIBLE
								: View.INVISIBLE);
			}
		});
		mImagePhotoFromFile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EditStudentActivity.this,
						FileChooserActivity.class);
				startActivityForResult(intent, FILE_CHOOSER_RESULT);
			}
		});
		mImagePhotoDiscard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mImagePhoto.setImageResource(R.drawable.student);
				mBitmapPhoto = null;
				mLayoutActions.setVisibility(View.INVISIBLE);
				// Discarding the photo does not pass through a text watcher, so the edit is marked
				// as changed here directly.
				mChanged = true;
			}
		});
		mImagePhotoFromCamera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent cameraIntent = new Intent(
						android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(cameraIntent, CAMERA_REQUEST);
			}
		});
		mImagePhotoFromGallery.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent galleryIntent = new Intent(
						Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(galleryIntent, GALLERY_REQUEST);
			}
		});
		mEditName.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Find existing students that already have the name
				DatabaseManager db = new DatabaseManager(EditStudentActivity.this);
				db.open();
				// Names need not be unique, so the code and photo are filled in only when exactly
				// one student matches. With zero or several matches the form is left as it is.
				List<Student> students = db.getStudentsByName(mEditName.getText().toString());
				db.close();
				if (students.size() == 1) {
					mEditCode.setText(students.get(0).getCode());
					// A matching student without a photo leaves the photo that is already shown.
					if (students.get(0).getPhoto() != null) {
						mBitmapPhoto = BitmapFactory.decodeByteArray(students.get(0).getPhoto() , 0, students.get(0).getPhoto().length);
						mImagePhoto.setImageBitmap(mBitmapPhoto);
					}
				}
			}
		});
		mEditCode.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Find an existing student that already has the code
				DatabaseManager db = new DatabaseManager(EditStudentActivity.this);
				db.open();
				Student student = db.getStudentByCode(mEditCode.getText().toString());
				db.close();
				// The code lookup returns at most one student. A null result leaves the name
				// untouched.
				if (student != null) {
					mEditName.setText(student.getName());
					if (student.getPhoto() != null) {
						mBitmapPhoto = BitmapFactory.decodeByteArray(student.getPhoto() , 0, student.getPhoto().length);
						mImagePhoto.setImageBitmap(mBitmapPhoto);
					}
				}
			}
		});
		DatabaseManager db = new DatabaseManager(this);
		db.open();
		// Only an existing student is loaded. A new one (id 0) starts with empty fields and the
		// default photo.
		if (mStudentId != 0 && !mDataLoaded) {
			Student student = db.getStudent(mStudentId);
			if (mGroupId != 0) {
				// The workgroup exists only inside a group. addGroupData fills it on the student,
				// and its boolean result is kept so saveDataAndFinish can pick update or insert.
				mHasGroupData = db.addGroupData(student, mGroupId);
				mEditWorkgroup.setText(student.getWorkgroup());
			}
			mEditName.setText(student.getName());
			mEditCode.setText(student.getCode());
			if (student.getPhoto() != null) {
				mBitmapPhoto = BitmapFactory.decodeByteArray(student.getPhoto() , 0, student.getPhoto().length);
				mImagePhoto.setImageBitmap(mBitmapPhoto);
			}
			mDataLoaded = true;
		}
		
		// Suggestions come from every stored name and code, and both lists are read before the
		// database is closed.
		List<String> studentNames = db.getStudentNames();
		List<String> studentCodes = db.getStudentCodes();
		mEditName.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, studentNames.toArray(new String[]{})));
		mEditCode.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, studentCodes.toArray(new String[]{})));
		db.close();
		// The watchers are attached after the stored values are set, so that initial load does not
		// reach them.
		mEditName.addTextChangedListener(this);
		mEditCode.addTextChangedListener(this);
		mEditWorkgroup.addTextChangedListener(this);
		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		FontUtils.setRobotoFont(this, getWindow().getDecorView());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.activity_edit_student, menu);
		// A new student can be neither removed nor deleted. Outside a group only deletion remains,
		// and inside a group only removal.
		if (mStudentId == 0) {
			menu.removeItem(R.id.menu_remove_student);
			menu.removeItem(R.id.menu_delete_student);
		} else if (mGroupId == 0) {
			menu.removeItem(R.id.menu_remove_student);
		} else {
			menu.removeItem(R.id.menu_delete_student);
		}
		return true;
	}
	
	@Override
	public void onBackPressed() {
		// Back goes through the same cancel path as the home and cancel menu actions.
		cancelEdition();
	}
	
	/**
	 * Writes the whole form in one database session. If an existing student's code was changed to
	 * one held by another student, that other student is passed to mergeStudents together with
	 * this id and then deleted before the update. A new student is inserted, and the returned id
	 * is stored in mStudentId so the group row below can refer to it.
	 */
	private void saveDataAndFinish() {
		DatabaseManager db = new DatabaseManager(EditStudentActivity.this);
		db.open();
		if (mStudentId != 0) {
			Student current = db.getStudent(mStudentId);
			if (!mEditCode.getText().toString().equals(current.getCode())) {
				Student other = db.getOtherStudent(mStudentId, mEditCode.getText().toString());
				if (other != null) {
					db.mergeStudents(other.getId(), mStudentId);
					db.deleteStudent(other.getId());
				}
			}
		}
		if (mStudentId == 0) {
			// The id returned by insertStudent is a long and is narrowed to int to fit mStudentId.
			mStudentId = (int) db.insertStudent(mEditCode.getText().toString(), mEditName.getText().toString(), mBitmapPhoto);
		} else {
			db.updateStudent(mStudentId, mEditCode.getText().toString(), mEditName.getText().toString(), mBitmapPhoto);
		}
		// The workgroup is stored per group, so only an edit made inside a group writes it.
		if (mGroupId != 0) {
			if (mHasGroupData) {
				db.updateStudentGroup(mGroupId, mStudentId, mEditWorkgroup.getText().toString());					
			} else {
				db.addStudentGroup(mGroupId, mStudentId, mEditWorkgroup.getText().toString());
			}
		}
		db.close();
		finish();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// One manager instance is shared by the branches and the dialog callbacks, and each of
		// them opens and closes it around its own work.
		final DatabaseManager db = new DatabaseManager(this);
		switch (item.getItemId()) {
		case android.R.id.home:
			cancelEdition();
			break;
		case R.id.menu_accept:
			// Repeats the code check in saveDataAndFinish. A new student or an unchanged code
			// saves at once, and so does a new code that no other student holds. A code held by
			// another student first asks the user to confirm the merge.
			if (mStudentId != 0) {
				db.open();
				Student current = db.getStudent(mStudentId);
				db.close();
				if (!mEditCode.getText().toString().equals(current.getCode())) {
					db.open();
					Student other = db.getOtherStudent(mStudentId, mEditCode.getText().toString());
					db.close();
					if (other != null) {
						AlertDialog dialog = new AlertDialog.Builder(this)
							.setTitle(R.string.title_merge_students)
							.setMessage(R.string.message_merge_students)
							.setPositiveButton(R.string.button_save, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									saveDataAndFinish();
								}
							})
							.setNegativeButton(R.string.button_cancel, null)
							.create();
						dialog.show();
						FontUtils.setRobotoFont(this, dialog.getWindow().getDecorView());
						// Leaves the switch without saving. The save happens only if the dialog's
						// positive button is pressed.
						break;
					} else {
						saveDataAndFinish();
					}
				} else {
					saveDataAndFinish();
				}
			} else {
				saveDataAndFinish();
			}
			break;
		case R.id.menu_cancel:
			cancelEdition();
			break;
		case R.id.menu_remove_student: {
			new AlertDialog.Builder(this)
					.setTitle(R.string.title_remove_student)
					.setMessage(R.string.message_remove_student)
					.setPositiveButton(R.string.button_remove, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							db.open();
							// Removal takes both the student id and the group id, while deletion
							// below takes only the student id.
							db.removeStudent(mStudentId, mGroupId);
							db.close();
							finish();
						}
					})
					.setNegativeButton(R.string.button_cancel, null)
					.show();
			break;
		}
		case R.id.menu_delete_student: {
			new AlertDialog.Builder(this)
					.setTitle(R.string.title_delete_student)
					.setMessage(R.string.message_delete_student)
					.setPositiveButton(R.string.button_delete, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							db.open();
							db.deleteStudent(mStudentId);
							db.close();
							finish();
						}
					})
					.setNegativeButton(R.string.button_cancel, null)
					.show();
			break;
		}
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each accepted photo replaces mBitmapPhoto, shows it, hides the action row and marks the
		// edit as changed. A result other than RESULT_OK leaves everything as it was.
		PhotoImporter photoImporter = new PhotoImporter(this);
		switch (requestCode) {
		case FILE_CHOOSER_RESULT:
			if (resultCode == RESULT_OK) {
				// Get the Uri of the selected file 
				Log.d("Attendance", "RESULT OK");
				// FileUtils turns the returned Uri into a File that PhotoImporter reads.
				Uri uri = data.getData();
				File file = FileUtils.getFile(uri);
				Log.d("Attendance", "FILE = " + uri.getPath());
				mBitmapPhoto = photoImporter.getPhoto(file);
				mImagePhoto.setImageBitmap(mBitmapPhoto);
				mLayoutActions.setVisibility(View.INVISIBLE);
				mChanged = true;
			}
			break;
		case CAMERA_REQUEST: 
			if (resultCode == RESULT_OK) { 
				// Without an output target, the camera returns its bitmap in the data extra, and
				// scalePhoto is applied to it before it is kept.
				mBitmapPhoto = photoImporter.scalePhoto((Bitmap) data.getExtras().get("data")); 
				mImagePhoto.setImageBitmap(mBitmapPhoto);
				mLayoutActions.setVisibility(View.INVISIBLE);
				mChanged = true;
			}
			break;
		case GALLERY_REQUEST:
			if (resultCode == RESULT_OK && data != null) {
				Uri selectedImage = data.getData();
				// The gallery returns a content Uri. The file path is looked up through the
				// MediaStore DATA column and read from the first row before the cursor is closed.
				String[] filePathColumn = {MediaStore.Images.Media.DATA};
				Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String picturePath = cursor.getString(columnIndex);
				cursor.close();
				mBitmapPhoto = photoImporter.getPhoto(new File(picturePath));
				mImagePhoto.setImageBitmap(mBitmapPhoto);
				mLayoutActions.setVisibility(View.INVISIBLE);
				mChanged = true;
			}
			break;
		default:
			break;
		}
	}

}
