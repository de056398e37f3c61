/*
 * Screen for creating or renaming a group that belongs to an occurrence. The intent must carry a
 * nonzero occurrence_id, and it may carry a group_id to load that group's current name. Accept
 * inserts a new group under the occurrence or updates the existing group's name, then closes.
 * Delete is never offered, and back, cancel and up use the shared discard check.
 */
package com.galroria.attendance.activities.edit;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.galroria.attendance.R;
import com.galroria.attendance.data.Group;
import com.galroria.attendance.database.DatabaseManager;
import com.galroria.attendance.fonts.FontUtils;

public class EditGroupActivity extends EditActivity {

	private EditText mEditName;
	private int mGroupId;
	private int mOccurrenceId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		//hide the title bar below API 14
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edit_group);
		//Get the ids from intent
		mOccurrenceId = getIntent().getIntExtra("occurrence_id", 0);
		//Stop if no ID is given
		if (mOccurrenceId == 0) finish();
		mGroupId = getIntent().getIntExtra("group_id", 0);
		//Find views
		mEditName = (EditText) findViewById(R.id.edit_name);
		if (mGroupId == 0) setTitle(R.string.title_new_group);
		else {
			//Read from database
			DatabaseManager database = new DatabaseManager(this);
			database.open();
			Group group = database.getGroup(mGroupId);
			database.close();
			mEditName.setText(group.getName());
		}
		// The watcher is added after the stored name is set, so loading does not mark the form as
		// changed.
		mEditName.addTextChangedListener(this);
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
		//remove delete button
		menu.removeItem(R.id.menu_delete);
		return true;
	}
	
	@Override
	public void onBackPressed() {
		cancelEdition();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final DatabaseManager database = new DatabaseManager(this);
		switch (item.getItemId()) {
		case R.id.menu_accept:
			database.open();
			// A new group is inserted under mOccurrenceId. An existing group only has its name
			// updated, since updateGroup takes no occurrence.
			if (mGroupId == 0) {
				//This is a new group, enter into database
				database.insertGroup(mEditName.getText().toString(), mOccurrenceId);
			} else {
				//Update the group
				database.updateGroup(mGroupId, mEditName.getText().toString());
			}
			database.close();
			finish();
			break;
		case R.id.menu_cancel:
			cancelEdition();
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
