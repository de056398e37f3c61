/*
 * Screen for creating, renaming or deleting a course, which here is just a title. A course id of 0
 * from the intent means a new course. Otherwise the stored title is loaded and the delete menu
 * item is kept. Accept inserts or updates the title and closes the screen. Delete asks for
 * confirmation, removes the course and closes. Back, cancel and up all go through the shared
 * discard check.
 */
package com.galroria.attendance.activities.edit;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.galroria.attendance.R;
import com.galroria.attendance.data.Course;
import com.galroria.attendance.database.DatabaseManager;
import com.galroria.attendance.fonts.FontUtils;

public class EditCourseActivity extends EditActivity {

	private EditText mEditTitle;
	private int mCourseId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		//hide the title bar below API 14
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edit_course);
		//Get the course id from intent
		mCourseId = getIntent().getIntExtra("course_id", 0);
		mEditTitle = (EditText) findViewById(R.id.edit_title);
		// Only a new course gets the "new course" title. An existing one shows its stored title in
		// the field.
		if (mCourseId == 0) setTitle(R.string.title_new_course);
		else {
			//Read from database
			DatabaseManager database = new DatabaseManager(this);
			database.open();
			Course course = database.getCourse(mCourseId);
			database.close();
			mEditTitle.setText(course.getTitle());
		}
		// The watcher is added after the loaded title is set, so only the user's edits mark the
		// form as changed.
		mEditTitle.addTextChangedListener(this);
		//show actionbar button as up button
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		//Set Roboto font to the window
		View view = this.getWindow().getDecorView(); 
		FontUtils.setRobotoFont(this, view);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		//Inflate the menu
		getSupportMenuInflater().inflate(R.menu.activity_edit, menu);
		//If course is new, remove delete button
		if (mCourseId == 0) menu.removeItem(R.id.menu_delete);
		else {
			//Customize item
			MenuItem deleteItem = menu.findItem(R.id.menu_delete);
			deleteItem.setTitle(R.string.menu_delete_course);
		}
		return true;
	}
	
	@Override
	public void onBackPressed() {
		cancelEdition();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Declared final so that the delete dialog's click listener can later open and use the
		// same manager.
		final DatabaseManager database = new DatabaseManager(this);
		switch (item.getItemId()) {
		case R.id.menu_accept:
			database.open();
			if (mCourseId == 0) {
				//This is a new course, enter into database
				database.insertCourse(mEditTitle.getText().toString());
			} else {
				//Update the course
				database.updateCourse(mCourseId, mEditTitle.getText().toString());
			}
			database.close();
			finish();
			break;
		case R.id.menu_cancel:
			cancelEdition();
			break;
		case R.id.menu_delete:
			//Set up alert dialog
			AlertDialog alertDialog = new AlertDialog.Builder(this)
			.setTitle(R.string.title_delete_course)
			.setMessage(R.string.message_delete_course)
			.setPositiveButton(R.string.button_delete,
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//Delete the course
					database.open();
					database.deleteCourse(mCourseId);
					database.close();
					finish();
				}
					})
			.setNegativeButton(R.string.button_cancel, null)
			.create();
			alertDialog.show();
			FontUtils.setRobotoFont(this,
					alertDialog.getWindow().getDecorView());
			break;
			
		case android.R.id.home:
			cancelEdition();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
