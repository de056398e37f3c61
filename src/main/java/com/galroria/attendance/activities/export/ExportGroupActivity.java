/*
 * Lets the user export the attendance of one group for one occurrence to a CSV or HTML file.
 * onCreate reads the two ids from the intent, wires every control to this activity, fills the
 * spinners, and sets a default folder and file name taken from the database. Each later change
 * (checkbox, typed name, spinner choice, folder chooser result) updates the shared fields mFolder,
 * mFilename, mFileFormat and mSeparator and re-checks whether export is allowed. The export button
 * builds an exporter from those fields and the checkbox states, then starts it only once its
 * progress dialog is showing.
 */
package com.galroria.attendance.activities.export;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.galroria.attendance.R;
import com.galroria.attendance.data.Group;
import com.galroria.attendance.data.Occurrence;
import com.galroria.attendance.database.DatabaseManager;
import com.galroria.attendance.exporter.AttendanceCSVExporter;
import com.galroria.attendance.exporter.AttendanceExporter;
import com.galroria.attendance.exporter.AttendanceHTMLExporter;
import com.ipaulpro.afilechooser.FileChooserActivity;
import com.ipaulpro.afilechooser.utils.FileUtils;

import java.io.File;
import java.util.Locale;

public class ExportGroupActivity extends SherlockActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, TextWatcher, AdapterView.OnItemSelectedListener{
	
	/**
	 * Request code that lets onActivityResult recognise the folder chooser's reply.
	 */
	private static final int FILE_CHOOSER_RESULT = 101;
	private int mGroupId;
	private Group group;
	private int mOccurrenceId;
	private File mFolder;
	private String mFilename;
	/**
	 * Format spinner position: 0 builds a CSV exporter and 1 an HTML one in generateExporter.
	 */
	private int mFileFormat;
	/**
	 * Defaults to tab, which matches position 0 of the separator spinner.
	 */
	private char mSeparator = '\t';

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Android requires requestWindowFeature to run before setContentView, so this must stay
		// above it.
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		
		
		// Requires the starting intent to carry extras; getInt yields 0 for a missing key.
		mGroupId = getIntent().getExtras().getInt("group_id");
		mOccurrenceId = getIntent().getExtras().getInt("occurrence_id");
		
		// Show the Up button in the action bar.
		ActionBar bar = getSupportActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		
		setContentView(R.layout.export_group);		
		
		findViewById(R.id.button_select_folder).setOnClickListener(this);	
		findViewById(R.id.button_export).setOnClickListener(this);	
		
		((Spinner)findViewById(R.id.spinner_csv_separator)).setOnItemSelectedListener(this);
		((Spinner)findViewById(R.id.spinner_file_format)).setOnItemSelectedListener(this);
		
		((EditText)findViewById(R.id.edit_file_name)).addTextChangedListener(this);
		
		// Ability to not export certain aspects of the group
		((CheckBox)findViewById(R.id.check_attendance_value)).setOnCheckedChangeListener(this);
		((CheckBox)findViewById(R.id.check_header)).setOnCheckedChangeListener(this);
		((CheckBox)findViewById(R.id.check_student_group)).setOnCheckedChangeListener(this);
		((CheckBox)findViewById(R.id.check_student_id)).setOnCheckedChangeListener(this);
		((CheckBox)findViewById(R.id.check_student_name)).setOnCheckedChangeListener(this);
		((CheckBox)findViewById(R.id.check_student_workgroup)).setOnCheckedChangeListener(this);
		((CheckBox)findViewById(R.id.check_attendance_color)).setOnCheckedChangeListener(this);
		
		 addFileFormats();
		
		 // Must run before setDefaultFilename, because that path calls updateExportState, which
		 // dereferences mFolder.
		 setDefaultFolder();
		
		 setDefaultFilename();
		 
		 //Update button state
		 updateExportState();
	}

	/**
	 * Add the file formats
	 */
	private void addFileFormats() 
	{
		Spinner format_spinner = (Spinner) findViewById(R.id.spinner_file_format);
		ArrayAdapter<CharSequence> adapter_format = ArrayAdapter.createFromResource(this, R.array.formats_array, android.R.layout.simple_spinner_item);
		adapter_format.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		format_spinner.setAdapter(adapter_format);
		
		//Add the separators
		Spinner separator_spinner = (Spinner) findViewById(R.id.spinner_csv_separator);
		ArrayAdapter<CharSequence> adapter_separator = ArrayAdapter.createFromResource(this, R.array.separators_array, android.R.layout.simple_spinner_item);
		adapter_separator.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		separator_spinner.setAdapter(adapter_separator);			
	}

	private void setDefaultFilename()
	{
		// The group and the occurrence are both read within a single open/close. The group is kept
		// in a field, while only the occurrence's course title is used.
		DatabaseManager dbManager = new DatabaseManager(this);
		dbManager.open();
		
		group = dbManager.getGroup(mGroupId);
		Occurrence occurrence = dbManager.getOccurrence(mOccurrenceId);		
		
		dbManager.close();
		
		String groupName = group.getName();
		String courseName = occurrence.getCourse().getTitle();		
		
		mFilename = courseName + "_" + groupName + ".csv";
		// Collapses each run of characters other than letters, digits, dots and underscores into
		// one underscore. For example, course "Math 101" and group "A/B" give "Math 101_A/B.csv",
		// then "Math_101_A_B.csv", and finally "math_101_a_b.csv" after lowercasing.
		mFilename = mFilename.replaceAll("[^a-zA-Z0-9\\._]+", "_");
		// Locale.US keeps lowercasing independent of the device language.
		mFilename = mFilename.toLowerCase(Locale.US);
		
		updateFileText();
		updateExportState();

	}

	private void setDefaultFolder() 
	{
		// Default destination is the root of external storage; the user can replace it through the
		// folder chooser.
		mFolder = Environment.getExternalStorageDirectory();
		updateFolderText();
	}

	/**
	 * Enables the button first, then disables it on any failing check, so it ends enabled only
	 * when all checks pass. mFilename and mFolder must be non-null before the first call.
	 */
	private void updateExportState()
	{
		//All conditions need to be met to enable the export button
		findViewById(R.id.button_export).setEnabled(true);
		
		//Filename should not be empty
		if(mFilename.trim().equals(""))
		{
			findViewById(R.id.button_export).setEnabled(false);
		}
			
		
		//Folder needs to exist
		if(!mFolder.exists())
		{
			findViewById(R.id.button_export).setEnabled(false);
		}
		//Folder should be a directory
		if(!mFolder.isDirectory())
		{
			findViewById(R.id.button_export).setEnabled(false);
		}
				
		
		//Need to have either names or ids exported
		if(!((CheckBox)findViewById(R.id.check_student_id)).isChecked() && !((CheckBox)findViewById(R.id.check_student_name)).isChecked())
		{
			findViewById(R.id.button_export).setEnabled(false);
		}
	}
	
	/**
	 * Method to handle clicks
	 */
	@Override
	public void onClick(View v) 
	{	
		//Select the folder
		if(v.getId()==R.id.button_select_folder)
		{
			//Open file chooser
			Intent getContentIntent = new Intent(this, FileChooserActivity.class);
			// Asks the chooser for directories only; the chosen path comes back through
			// onActivityResult.
			getContentIntent.putExtra("TYPE", FileChooserActivity.OPTION_DIR);
			getContentIntent.putExtra("SHOW", FileChooserActivity.OPTION_DIR);
			startActivityForResult(getContentIntent, FILE_CHOOSER_RESULT);
		}
		
		//Export button -> calls the exporter
		if(v.getId()==R.id.button_export)
		{
			//Create the exporter
			final AttendanceExporter exporter = generateExporter();
			
			//Create the dialog
			final AlertDialog dialog = createExportDialog();
			
			//Set the dialog
			exporter.setDialog(dialog);
			
			// The exporter starts inside onShow because AlertDialog.getButton returns null until
			// the dialog is shown. The buttons must exist before they are configured and handed to
			// the running export.
			dialog.setOnShowListener(new DialogInterface.OnShowListener() 
			{			
				@Override
				public void onShow(DialogInterface dialogInterface) 
				{
					Drawable d1 = getResources().getDrawable(R.drawable.share);
					// Keeps the icon's size but shifts it right by half its width; a 40 px wide
					// icon gets bounds from 20 to 60.
					d1.setBounds((int) (d1.getIntrinsicWidth()*0.5), 0, (int) (d1.getIntrinsicWidth()*1.5), d1.getIntrinsicHeight());
					Drawable d2 = getResources().getDrawable(R.drawable.close);
					d2.setBounds((int) (d2.getIntrinsicWidth()*0.5), 0, (int) (d2.getIntrinsicWidth()*1.5), d2.getIntrinsicHeight());
					dialog.getButton(AlertDialog.BUTTON_POSITIVE).setCompoundDrawables(d2, null, null, null);
					dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setCompoundDrawables(d1, null, null, null);
					
					//Initialize the buttons
					dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
					dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setEnabled(false);
					
					//Add the click listener to trigger sharing
					dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() 
					{			
						@Override
						public void onClick(View v) 
						{
							startActivity(exporter.getIntent());
							dialog.dismiss();
						}
					});
						
					//Execute the exporter
					exporter.execute(mOccurrenceId, mGroupId);
				}
			});
			
			//Show the dialog, the export is started in onShow
			dialog.show();
		}
	}

	/**
	 * Generate the exporter
	 */
	private AttendanceExporter generateExporter()
	{
		// The result stays null when mFileFormat is neither 0 nor 1.
		AttendanceExporter exporter = null;
		if(mFileFormat==0)
		{
			// The CSV exporter takes the header, id, name, group and workgroup flags. The colour
			// checkbox is only passed to the HTML exporter.
			exporter = new AttendanceCSVExporter(this, mFolder, mFilename, 
					((CheckBox)findViewById(R.id.check_header)).isChecked(),
					((CheckBox)findViewById(R.id.check_student_id)).isChecked(),
					((CheckBox)findViewById(R.id.check_student_name)).isChecked(),
					((CheckBox)findViewById(R.id.check_student_group)).isChecked(),
					((CheckBox)findViewById(R.id.check_student_workgroup)).isChecked());
			//Add the separator
			((AttendanceCSVExporter)exporter).setSeparator(mSeparator);
		}
		
		if(mFileFormat==1)
		{
			exporter = new AttendanceHTMLExporter(this, mFolder, mFilename, 
					((CheckBox)findViewById(R.id.check_header)).isChecked(),
					((CheckBox)findViewById(R.id.check_student_id)).isChecked(),
					((CheckBox)findViewById(R.id.check_student_name)).isChecked(),
					((CheckBox)findViewById(R.id.check_student_group)).isChecked(),
					((CheckBox)findViewById(R.id.check_student_workgroup)).isChecked(),
					((CheckBox)findViewById(R.id.check_attendance_color)).isChecked());
		}
		return exporter;
	}
	
	private AlertDialog createExportDialog()
	{
		LayoutInflater inflater = getLayoutInflater();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(ExportGroupActivity.this);
		builder.setTitle(R.string.title_export_attendances);
		
		View view = inflater.inflate(R.layout.export_dialog, null);
		builder.setView(view);
		// The positive button, labelled Close, only dismisses the dialog.
		builder.setPositiveButton("Close", new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// Gets no listener here; its click handler is attached in onShow, once the exporter
		// exists.
		builder.setNeutralButton("Share", null);
		return builder.create();
	}
	
	/**
	 * Method to handle results for the file chooser
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		switch(requestCode)
		{
			
			case FILE_CHOOSER_RESULT:
			{
				//Change the folder
				if(resultCode==RESULT_OK)
				{
					// The chooser returns a Uri, which FileUtils turns into a File. The folder
					// label and the button state are then refreshed.
					Uri uri = data.getData();
					// Get the File path from the Uri
					mFolder = FileUtils.getFile(uri);
					
					updateFolderText();
					updateExportState();
				}				
				break;
			}
				
			default:
			{
				break;
			}
		}
	}
	
	private void updateFolderText()
	{
		((TextView)findViewById(R.id.text_file_folder)).setText(mFolder.getPath());		
	}

	private void updateFileText()
	{
		((TextView)findViewById(R.id.edit_file_name)).setText(mFilename);		
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
	{
		updateExportState();
	}
	@Override
	public void afterTextChanged(Editable s) 
	{
		
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) 
	{
		
	}
	@Override
	public void onTextChanged(CharSequence s, final int start, final int before, final int count) 
	{
		// Reads the whole field instead of using s, keeping mFilename equal to what is displayed.
		mFilename = ((EditText)findViewById(R.id.edit_file_name)).getText().toString();
		updateExportState();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) 
	{
		if(parent.getId()==R.id.spinner_csv_separator)
		{
			// Position 0 gives tab, 1 gives comma and 2 gives semicolon. Any other position keeps
			// the previous separator.
			switch(pos)
			{
				case 0:
					mSeparator = '\t';
					break;
					
				case 1:
					mSeparator = ',';
					break;
					
				case 2:
					mSeparator = ';';
					break;
			}
		}
		
		if(parent.getId()==R.id.spinner_file_format)
		{
			// CSV shows the separator controls and hides the colour option, which only the HTML
			// exporter uses.
			if(pos==0)
			{
				findViewById(R.id.text_csv_separator).setVisibility(View.VISIBLE);
				findViewById(R.id.spinner_csv_separator).setVisibility(View.VISIBLE);
				findViewById(R.id.check_attendance_color).setVisibility(View.GONE);
			}
			else
			{
				findViewById(R.id.text_csv_separator).setVisibility(View.GONE);
				findViewById(R.id.spinner_csv_separator).setVisibility(View.GONE);
				findViewById(R.id.check_attendance_color).setVisibility(View.VISIBLE);
			}
			
			if(pos==0)
			{
				changeExtension("csv");
			}
			
			if(pos==1)
			{
				changeExtension("html");
			}
			
			//Store the file format
			mFileFormat = pos;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) 
	{
		
	}
	
	/**
	 * Replaces everything after the last dot, so "report.v2.csv" with "html" becomes
	 * "report.v2.html". A name without a dot is left unchanged.
	 */
	private void changeExtension(String extension)
	{
		int index = mFilename.lastIndexOf('.');
		if(index != -1)
		{
			mFilename = mFilename.substring(0, index+1) + extension;
			updateFileText();
		}
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
	{
        switch (item.getItemId()) 
        {
        // The action bar's Up button closes this screen, returning to the previous one.
        case android.R.id.home:
        	finish();
        	return true;
        }
        
        return super.onOptionsItemSelected(item);
     }
}
