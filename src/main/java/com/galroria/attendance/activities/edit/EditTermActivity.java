/*
 * Creates or edits a term made of a description, a start date and an end date, using the term_id
 * extra, where 0 means a new term. For an existing term, the stored millisecond start and end are
 * split into year, month and day to set up both pickers. Accepting turns the picked dates back
 * into milliseconds and inserts or updates the term. The delete action exists only for a stored
 * term and removes it after confirmation.
 */
package com.galroria.attendance.activities.edit;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.widget.EditText;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.galroria.attendance.R;
import com.galroria.attendance.data.Term;
import com.galroria.attendance.database.DatabaseManager;
import com.galroria.attendance.fonts.FontUtils;

import java.util.Calendar;

import net.simonvt.datepicker.DatePicker;

public class EditTermActivity extends EditActivity {

	private EditText mEditDescription;
	private DatePicker mDateStart;
	private DatePicker mDateEnd;

	private int mTermId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		setContentView(R.layout.edit_term);
		mTermId = getIntent().getIntExtra("term_id", 0);
		
		mEditDescription = (EditText) findViewById(R.id.edit_description);
		mDateStart = (DatePicker) findViewById(R.id.date_starts);
		mDateEnd = (DatePicker) findViewById(R.id.date_ends);
		// A new term changes only the title, and its pickers keep whatever they show on creation.
		if (mTermId == 0) {
			setTitle(R.string.title_new_term);
		} else {
			DatabaseManager db = new DatabaseManager(this);
			db.open();
			Term term = db.getTerm(mTermId);
			db.close();
			mEditDescription.setText(term.getDescription());
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(term.getStart());
			// The activity itself is passed as the date-change listener. The month is the Calendar
			// value, and the picker's month is read back into Calendar on save.
			mDateStart.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), this);
			c.setTimeInMillis(term.getEnd());
			mDateEnd.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), this);
		}
		mEditDescription.addTextChangedListener(this);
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
		getSupportMenuInflater().inflate(R.menu.activity_edit, menu);
		if (mTermId == 0) {
			// Only a stored term can be deleted. The shared delete item gets a term-specific
			// title.
			menu.removeItem(R.id.menu_delete);
		} else {
			menu.findItem(R.id.menu_delete).setTitle(R.string.menu_delete_term);
		}
		return true;
	}
	
	@Override
	public void onBackPressed() {
		cancelEdition();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// One manager is shared by the accept branch and the delete callback, and each opens and
		// closes it around its own work.
		final DatabaseManager db = new DatabaseManager(this);
		switch (item.getItemId()) {
		case android.R.id.home:
			cancelEdition();
			break;
		case R.id.menu_accept: {
			db.open();
			Calendar start = Calendar.getInstance();
			// clear() drops the current time of day, so start is midnight at the beginning of the
			// chosen day in the default time zone.
			start.clear();
			start.set(mDateStart.getYear(), mDateStart.getMonth(), mDateStart.getDayOfMonth());
			Calendar end = Calendar.getInstance();
			end.clear();
			end.set(mDateEnd.getYear(), mDateEnd.getMonth(), mDateEnd.getDayOfMonth());
			// The end is moved to 23:59:59 so the whole last day is inside the term. With clear()
			// having zeroed the milliseconds, an end picked as day 10 reaches one second before
			// midnight of day 11.
			end.set(Calendar.HOUR_OF_DAY, 23);
			end.set(Calendar.MINUTE, 59);
			end.set(Calendar.SECOND, 59);
			if (mTermId == 0) {
				db.insertTerm(mEditDescription.getText().toString(), start.getTimeInMillis(), end.getTimeInMillis());
			} else {
				db.updateTerm(mTermId, mEditDescription.getText().toString(), start.getTimeInMillis(), end.getTimeInMillis());
			}
			db.close();
			finish();
			break;
		}
		case R.id.menu_cancel:
			cancelEdition();
			break;
		case R.id.menu_delete: {
			AlertDialog dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.title_delete_term)
					.setMessage(R.string.message_delete_term)
					.setPositiveButton(R.string.button_delete, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							db.open();
							db.deleteTerm(mTermId);
							db.close();
							finish();
						}
					})
					.setNegativeButton(R.string.button_cancel, null)
					.create();
			dialog.show();
			// The font is applied after show(), once the dialog's views exist.
			FontUtils.setRobotoFont(this, dialog.getWindow().getDecorView());
			break;
		}
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}
