/*
 * Lets the user create or edit an occurrence, which pairs a course with a term and owns a list of
 * attendance values. onCreate fills both spinners from the database, then either selects the
 * stored course and term and loads the occurrence's values, or starts a new occurrence with three
 * default values. Values are edited in EditValue through startActivityForResult and merged back in
 * onActivityResult, and any adapter change sets the inherited mChanged flag. Accepting writes the
 * occurrence first, so a new one has an id, then inserts, updates or deletes values to match the
 * list.
 */
package com.galroria.attendance.activities.edit;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.galroria.attendance.R;
import com.galroria.attendance.adapters.ItemSpinnerAdapter;
import com.galroria.attendance.adapters.ValueAdapter;
import com.galroria.attendance.data.Course;
import com.galroria.attendance.data.Item;
import com.galroria.attendance.data.Occurrence;
import com.galroria.attendance.data.Term;
import com.galroria.attendance.data.Value;
import com.galroria.attendance.database.DatabaseManager;
import com.galroria.attendance.fonts.FontUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EditOccurrenceActivity extends EditActivity {

	/**
	 * Request code passed when EditValue is opened for one entry of the list.
	 */
	protected static final int UPDATE_RESULT_VALUE = 100;

	/**
	 * Ids of the values loaded from the database; on accept, each id still in the list is removed,
	 * and whatever remains names values no longer shown, which are then deleted.
	 */
	private Set<Integer> mOriginalValues = new HashSet<Integer>();

	private Spinner mSpinnerCourse, mSpinnerTerm;
	private ListView mListValues;
	private TextView mTextValues;

	/**
	 * List handed to the ValueAdapter; additions and edits go through it and are followed by
	 * notifyDataSetChanged.
	 */
	private List<Value> mValues;

	/**
	 * Zero means a new occurrence without a database row yet; on accept it is replaced by the
	 * inserted row's id.
	 */
	private int mOccurrenceId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		setContentView(R.layout.edit_occurrence);

		mOccurrenceId = getIntent().getIntExtra("occurrence_id", 0);

		mSpinnerCourse = (Spinner) findViewById(R.id.spinner_course);
		mSpinnerTerm = (Spinner) findViewById(R.id.spinner_term);
		mListValues = (ListView) findViewById(R.id.list_values);

		mTextValues = (TextView) findViewById(R.id.text_values);

		// The spinners must be filled before the stored course and term can be selected by index
		// below.
		updateCourseSpinnerValues();
		updateTermSpinnerValues();

		// Existing occurrence: select its course and term and load its values, recording their ids
		// for the deletion check on accept.
		if (mOccurrenceId != 0) {
			DatabaseManager database = new DatabaseManager(this);
			database.open();

			Occurrence occurrence = database.getOccurrence(mOccurrenceId);

			// Linear search for the entry whose id matches the stored course; if none matches, the
			// spinner keeps its default selection.
			for (int i = 0; i < mSpinnerCourse.getAdapter().getCount(); i++) {
				if (((Item) mSpinnerCourse.getAdapter().getItem(i)).getId() == occurrence.getCourse().getId()) {
					mSpinnerCourse.setSelection(i);
				}
			}

			for (int i = 0; i < mSpinnerTerm.getAdapter().getCount(); i++) {
				if (((Item) mSpinnerTerm.getAdapter().getItem(i)).getId() == occurrence.getTerm().getId()) {
					mSpinnerTerm.setSelection(i);
				}
			}

			mValues = database.getAllValues(mOccurrenceId);

			for (Value value : mValues) {
				mOriginalValues.add(value.getId());
			}

			database.close();
		} else {
			setTitle(R.string.title_new_occurrence);
			mValues = new ArrayList<Value>();
			// Defaults for a new occurrence carry id 0, which the accept step treats as not stored
			// yet and inserts.
			mValues.add(new Value(0, "Present", "#2ECC71"));
			mValues.add(new Value(0, "Late", "#F1C40F"));
			mValues.add(new Value(0, "Absent", "#E74C3C"));
		}

		mListValues.setAdapter(new ValueAdapter(this, mValues));
		mListValues.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(EditOccurrenceActivity.this, EditValue.class);
				// The clicked position travels with the value so the result can be written back
				// into the same list entry.
				intent.putExtra("position", position);
				intent.putExtra("value", mValues.get((int) id));
				startActivityForResult(intent, UPDATE_RESULT_VALUE);
			}
		});

		mTextValues.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Math.random() is in [0, 1), so the product truncates to an index from 0 to
				// COLORS.length - 1; the new value has id 0 and is inserted on accept.
				mValues.add(new Value(0, "New Value", Value.COLORS[(int) (Math.random() * Value.COLORS.length)]));
				((ArrayAdapter<Value>) mListValues.getAdapter()).notifyDataSetChanged();
			}
		});

		// Attach the listener only after the initial selection has been applied
		mSpinnerCourse.post(new Runnable() {
			@Override
			public void run() {
				mSpinnerCourse.setOnItemSelectedListener(EditOccurrenceActivity.this);
			}
		});

		// Attach the listener only after the initial selection has been applied
		mSpinnerTerm.post(new Runnable() {
			@Override
			public void run() {
				mSpinnerTerm.setOnItemSelectedListener(EditOccurrenceActivity.this);
			}
		});

		// Runs on every notifyDataSetChanged, whether a value was added or edited, so mChanged
		// records an unsaved edit.
		mListValues.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				mChanged = true;
				super.onChanged();
			}
		});

		ActionBar bar = getSupportActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Apply custom fonts
		FontUtils.setRobotoFont(this, getWindow().getDecorView());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
		if (resultCode == RESULT_OK) {
			int position = result.getIntExtra("position", 0);
			Value returned = (Value) result.getSerializableExtra("value");
			// Only description and color are copied into the existing object, so its id, and with
			// it the choice between insert and update on accept, stays the same.
			Value edited = (Value) mListValues.getAdapter().getItem(position);
			edited.setDescription(returned.getDescription());
			edited.setColor(returned.getColor());
			((ArrayAdapter<Value>) mListValues.getAdapter()).notifyDataSetChanged();
		}
	}

	/**
	 * Replaces the term spinner's adapter with every term currently in the database.
	 */
	private void updateTermSpinnerValues() {
		// Get all the terms
		DatabaseManager database = new DatabaseManager(this);
		database.open();
		List<Term> terms = database.getAllTerms();
		database.close();

		// Set the values
		mSpinnerTerm.setAdapter(new ItemSpinnerAdapter(this, terms));
	}

	/**
	 * Replaces the course spinner's adapter with every course currently in the database.
	 */
	private void updateCourseSpinnerValues() {
		// Get all the courses
		DatabaseManager database = new DatabaseManager(this);
		database.open();
		List<Course> courses = database.getAllCourses();
		database.close();

		// Set the values
		mSpinnerCourse.setAdapter(new ItemSpinnerAdapter(this, courses));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.activity_edit, menu);
		// Occurrences cannot be deleted from this screen, so the shared edit menu loses its delete
		// item in both modes.
		menu.removeItem(R.id.menu_delete);
		return true;
	}

	@Override
	public void onBackPressed() {
		// Back goes through the same cancel path as the up and cancel buttons instead of closing
		// at once.
		cancelEdition();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				cancelEdition();
				break;
			case R.id.menu_cancel:
				cancelEdition();
				break;
			case R.id.menu_accept:
				Course course = (Course) mSpinnerCourse.getSelectedItem();
				Term term = (Term) mSpinnerTerm.getSelectedItem();
				// Without a course or a term there is nothing to store yet.
				if (course == null || term == null) break;
				DatabaseManager database = new DatabaseManager(this);
				database.open();
				// A new occurrence is inserted first so its row id exists before any values are
				// inserted under it.
				if (mOccurrenceId == 0) {
					mOccurrenceId = (int) database.insertOccurrence(course.getId(), term.getId());
				} else {
					database.updateOccurrence(mOccurrenceId, course.getId(), term.getId());
				}
				for (Value value : mValues) {
					// Removing each listed id leaves in the set only loaded values that are no
					// longer in the list.
					mOriginalValues.remove(value.getId());
					if (value.getId() == 0) {
						database.insertValue(mOccurrenceId, value.getDescription(), value.getColor());
					} else {
						database.updateValue(value.getId(), value.getDescription(), value.getColor());
					}
				}
				// Each remaining id belongs to a value loaded at start but absent now, so its row
				// is removed.
				for (int valueId : mOriginalValues) {
					database.removeValue(valueId);
				}
				database.close();
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

}
