/*
 * Shows class sessions, either those of one occurrence over its whole term or those of every
 * active occurrence for the current day, and lets the user open, edit, cancel, reactivate or
 * delete them. onResume reads the mode from the "today" argument and rebuilds the list through
 * getClasses, which merges sessions generated from the weekly schedules with sessions stored in
 * the database. A generated session has id 0 until something stores it, and canceling one inserts
 * it first. Each change made from the long-press menu ends in reloadData, which runs onResume
 * again to rebuild the adapter.
 */
package com.galroria.attendance.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.galroria.attendance.R;
import com.galroria.attendance.activities.ClassActivity;
import com.galroria.attendance.activities.edit.EditClassActivity;
import com.galroria.attendance.adapters.ClassAdapter;
import com.galroria.attendance.data.Klass;
import com.galroria.attendance.data.Occurrence;
import com.galroria.attendance.data.Schedule;
import com.galroria.attendance.data.Term;
import com.galroria.attendance.database.DatabaseManager;
import com.galroria.attendance.fonts.FontUtils;
import com.galroria.attendance.widgets.SmartListFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class ClassesFragment extends SmartListFragment {

	/**
	 * These filters come from the fragment arguments: 0 for either id and false for mToday when
	 * that argument is missing.
	 */
	private int mOccurrenceId, mGroupId;
	private boolean mToday;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View 	view 	 = super.onCreateView(inflater, container, savedInstanceState);
		
		// A non-zero group id narrows both the stored and the generated sessions to that group.
		mGroupId			 = getArguments().getInt("group_id", 0);
		mOccurrenceId 		 = getArguments().getInt("occurrence_id", 0);
		mToday 				 = getArguments().getBoolean("today", false);
		
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick( AdapterView<?> adapterView,
									 View			v,
									 int			position,
								     long			id) {

				Klass 	klass 	= (Klass) mList.getItemAtPosition((int) id);
				
				// A canceled session cannot be opened, so only a toast is shown.
				if (klass.isCanceled())
					Toast.makeText(getActivity(), R.string.message_class_is_canceled, Toast.LENGTH_SHORT).show();
				else {
					Intent	intent	= new Intent(getActivity(), ClassActivity.class);
							// The whole Klass object goes as the "class" extra, so ClassActivity
							// gets the session even when it has id 0 and exists only in memory.
							intent .putExtra ("class", klass);
					startActivity(intent);
				}
			}
		});
		
		mList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick( AdapterView<?> adapterView,
											View		   v,
											int			   position,
											long		   id) {
				
				final 	Klass 	klass 	= (Klass) mList.getItemAtPosition((int) id);
						
						AlertDialog.Builder builder = new AlertDialog.Builder (getActivity());
						
						// The menu labels depend on the session's state, so the list has two or
						// three entries. For that reason the click handler below compares label
						// text rather than indexes.
						final List<String> items = new ArrayList <String> ();

						items.add(getString(R.string.menu_edit_class));
						
						if (klass.isCanceled())
							items.add(getString(R.string.menu_reactivate_class));
						else
							items.add(getString(R.string.menu_cancel_class));
						
						// Only a stored session, one with a non-zero id, can be deleted, because a
						// generated one has no row to remove.
						if (klass.getId() != 0)				
							items.add(getString(R.string.menu_delete_class));
						
						builder.setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener() {
						    @Override
						    public void onClick(DialogInterface dialog, int item) {
						    	
						    	// Each menu choice gets its own DatabaseManager. Each branch opens
						    	// and closes it around its own calls, and the confirm listeners
						    	// below reuse it when their button is pressed.
						    	final DatabaseManager database = new DatabaseManager(getActivity());
						    	
						        if (items.get(item).equals(getString(R.string.menu_edit_class))) {
						        	Intent intent = new Intent(getActivity(), EditClassActivity.class);
						        		   // The editor gets the session's fields one by one, plus
						        		   // the Klass itself under "to_cancel". The class_id is 0
						        		   // for a generated session.
						        		   intent.putExtra("class_id", 		klass.getId());
						        		   intent.putExtra("occurrence_id", klass.getOccurrenceId());
						        		   intent.putExtra("group_id", 		klass.getGroupId());
						        		   intent.putExtra("room", 			klass.getRoom());
						        		   intent.putExtra("date", 			klass.getDate());
						        		   intent.putExtra("24_hour", 		klass.get24FHour());
						        		   intent.putExtra("12_hour", 		klass.get12FHour());
						        		   intent.putExtra("am_pm", 		klass.getAMPM());
						        		   intent.putExtra("minute",		klass.getMinute());
						        		   intent.putExtra("to_cancel", 	klass);
						        	startActivity(intent);
						        }
						        
						        if (items.get(item).equals(getString(R.string.menu_reactivate_class))) {
						        	database.open  ();
						        	// Passing false clears the canceled flag on the stored row,
						        	// and the list is then rebuilt.
						        	database.updateClassState(klass.getId(), false);
						        	database.close ();
						        	reloadData();
						        }
						        
						        if (items.get(item).equals(getString(R.string.menu_cancel_class))) {
						        	AlertDialog cancelDialog  = new AlertDialog.Builder (getActivity()).setTitle   (R.string.title_cancel_class)
										                   									   			.setMessage  (R.string.message_cancel_class)
										                   									   			.setPositiveButton (R.string.button_cancel_class, new DialogInterface.OnClickListener () {
											                    									   		        @Override
											                    									   		        public void onClick (DialogInterface dialog, int which) {
																
													                    							        	database.open  				    ();
																										// A class generated from the schedule has to be stored before it can be canceled
																										if (klass.getId()  == 0) {
																												// insertClass returns a long row id, which is
																												// narrowed to int and written back into klass so
																												// that the two calls below act on the new row.
																												int		id		= (int) database.insertClass(klass.getGroupId(), klass.getDate(), klass.getHour(), klass.getMinute(), klass.getSummary(), false, klass.getRoom());
																												klass.setId(id);
																										}
													                    							        	database.updateClassState 	(klass.getId(), true);
													                    							        	// Canceling also removes every attendance recorded
													                    							        	// for that session.
													                    							        	database.removeAllAttendances(klass.getId());
																						        		database.close				();
																						        		
																						        		reloadData();
											                    									   		        }})
										                   												.setNegativeButton(R.string.button_dont_cancel, null).create();
									        	cancelDialog.show();
									        	// The fonts are applied after show(), once the
									        	// dialog's window holds its views. The same order is
									        	// used for the other two dialogs.
									        	FontUtils.setRobotoFont(getActivity(), cancelDialog.getWindow().getDecorView());
						        	}
						        
						        if (items.get(item).equals(getString(R.string.menu_delete_class))) {
						        	AlertDialog deleteDialog  = new AlertDialog.Builder (getActivity()).setTitle   (R.string.title_delete_class)
										                   									   			.setMessage  (R.string.message_delete_class)
										                   									   			.setPositiveButton (R.string.button_remove, new DialogInterface.OnClickListener () {
											                    									   		        @Override
											                    									   		        public void onClick (DialogInterface dialog, int which) {
											                    									   		        				database.open  ();
			                        																						// This removes only the stored row. If a schedule
			                        																						// still matches the session's group, day and time,
			                        																						// getClasses generates the session again on the next
			                        																						// rebuild.
			                        																						database.deleteClass(klass.getId());
			                        																						database.close ();
		                        																						
		                        																						reloadData();
											                    									   		        }})
										                   											   	.setNegativeButton (R.string.button_cancel, null).create();
									        	deleteDialog.show();
									        	FontUtils.setRobotoFont(getActivity(), deleteDialog.getWindow().getDecorView());
						        }
						    }
						});
					 
						AlertDialog dialog = builder.create();
						dialog.show();
						FontUtils.setRobotoFont(getActivity(), dialog.getWindow().getDecorView());
				
				// Returning true consumes the long press, so no ordinary item click follows it.
				return true;
			}
		});
		
		return view;
	}
	
	/**
	 * Calls onResume directly to query again and set a new adapter. The list position is saved
	 * first, because a new adapter replaces the old one.
	 */
	private void reloadData() {
		saveListPosition();
		onResume();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
        FontUtils.setRobotoFont(getActivity(), view);
	}

	@Override
	public void onResume() {
		// The adapter and the tip are set before super.onResume runs.
		if (mToday)
			resumeToday();
		else
			resumeOccurrence();
		
		super.onResume();
	}

	// Builds the classes scheduled between start and end that are not stored yet, followed by the stored ones
	private List<Klass> getClasses(Occurrence 	occurrence,
								   Calendar 	start,
								   Calendar 	end) {

		final DatabaseManager database = new DatabaseManager(getActivity());
		final List<Klass>	  values 	 = new ArrayList<>();
		List<Klass>			  all	     = new ArrayList<>();
		
		database.open();
		
		final List <List <Schedule>>	schedules		         = new ArrayList <List <Schedule>> ();
		
			  							// Slot i holds the schedules for Calendar day-of-week i +
			  							// 1. Index 0 is therefore Sunday and 6 is Saturday, which
			  							// matches the DAY_OF_WEEK - 1 lookup below.
			  							for (int i = 0; i <= 6; i++) {
			  							
				  			schedules.add(database.getAllSchedules(occurrence.getId(), i));
			  							}
			
			  							// Stored sessions come from the group when one is set,
			  							// otherwise from the occurrence, and the list stays empty
			  							// when both ids are 0. These sessions are not limited to
			  							// start..end, so a caller that needs a range must filter
			  							// them.
			  							if (mGroupId 		!= 0) all = database.getAllKlasses         (mGroupId);
			  							else
			  				   				if (occurrence.getId()	!= 0) all = database.getAllOccurrenceKlasses(occurrence.getId());
			  							
		// Steps one day at a time from a copy of start, keeping start's time of day, up to but not
		// including end. For example, a Wednesday has DAY_OF_WEEK 4 and reads schedule slot 3.
		for (Calendar t = (Calendar) start.clone(); t.getTimeInMillis() < end.getTimeInMillis(); t.add(Calendar.DATE, 1)) {
						   											 
			for (Schedule schedule : schedules.get(t.get(Calendar.DAY_OF_WEEK) - 1)){
				
				  // When a group filter is set, schedules of other groups are skipped.
				  if ((mGroupId != 0) && (mGroupId != schedule.getGroup().getId())) continue;
				  
				  // A slot already stored for this group, day and time is left to the stored list.
				  // Only missing slots are generated, which keeps a session from appearing twice.
				  Klass 		klass		= database.getKlass(schedule.getGroup().getId(),
						  								    	t.getTimeInMillis(),
						  								    	schedule.get24FHour(),
						  								    	schedule.getMinute());
					
						if (klass == null) {
							// A generated session has id 0, empty strings and is not canceled. The
							// id of 0 is what the long-press menu and the cancel path test for.
							klass 	   = new Klass(0,
													t.getTimeInMillis(),
													schedule.get24FHour(),
													schedule.getMinute ( ),
													"",
													schedule.getGroup().getId(),
													schedule.getGroup().getName(),
													occurrence.getId(),
													"",
													false,
													schedule.getRoom(),
													occurrence.getCourse().getTitle());
									  
							values.add(klass);
							 		  }
											 }
							   }
		
		database.close();
		
		// Generated sessions come first and stored ones after, and the callers sort the result.
		values.addAll(all);
		
		return values;
	}
	
	private void resumeOccurrence() {
		final DatabaseManager database    = new DatabaseManager(getActivity());
							  database.open();
		
		Occurrence 							 occurrence = database.getOccurrence (mOccurrenceId);
		// The term's start and end bound the generated sessions.
		Term 						 	     term 		= occurrence.getTerm();
		
						  	 				 database.close();
		
		Calendar start 	= 		 Calendar.getInstance ();
			  		 start					.setTimeInMillis(term.getStart());
		Calendar end 	= 		 Calendar.getInstance ();
			  		 end					.setTimeInMillis(term.getEnd  ());
			  	 
		List<Klass>								values		= this.getClasses(occurrence, start, end);
		Klass[] 								aValues		= values.toArray (new Klass[0]);
		
				  								// The sort relies on the natural ordering of Klass.
				  								Arrays	.sort			 (aValues);
		// SHOW_DAY is used because every row belongs to the same occurrence.
		ClassAdapter							adapter 	= new ClassAdapter(getActivity(), aValues, ClassAdapter.MODE.SHOW_DAY);
		
									  	  		mList.setAdapter	     (adapter);
		
		if (aValues.length == 0) {
			// The empty tip differs between a whole occurrence and a single group.
			if (mGroupId == 0) setTip(R.string.tip_no_classes, R.string.tip_no_classes_o_content);
			else			   setTip(R.string.tip_no_classes, R.string.tip_no_classes_g_content);
		}
		else					hideTip();
		
		}
	
	private void resumeToday() {
		
		final DatabaseManager 	database    = new DatabaseManager(getActivity());
								database.open();
		// Only active occurrences add sessions to today's list.
		final List<Occurrence>  values 		= database.getActiveOccurrences();
		
								database.close();
		
		// The range runs from 00:00:00.000 to 23:59:59.999 of today in local time, so the day loop
		// in getClasses runs exactly once.
		final Calendar start	= Calendar.getInstance();		  								
							   start.set(Calendar.HOUR_OF_DAY,	0);
							   start.set(Calendar.MINUTE,		0);
							   start.set(Calendar.SECOND,		0);
							   start.set(Calendar.MILLISECOND,	0);

		final Calendar end		= Calendar.getInstance();
							   end	 .set(Calendar.HOUR_OF_DAY,	23);
							   end	 .set(Calendar.MINUTE,		59);
							   end	 .set(Calendar.SECOND, 		59);
							   end	 .set(Calendar.MILLISECOND, 999);
		
		List<Klass>			classesValues	= new ArrayList<> ();
		
	    for (Occurrence occurrence : values) {
			
			List<Klass> 		 	classes	= this.getClasses(occurrence, start, end); 
			
				for (Klass k : classes) {
					
					// This filter is needed because getClasses appends every stored session of the
					// occurrence or group, whatever its date. Only the sessions that isBetween
					// accepts for today's bounds are kept.
					if (k.isBetween(start.getTimeInMillis(),
									end	 .getTimeInMillis())) {
						
								  		classesValues.add(k);
					}
				}
	    }
		
								Klass[] 	aClassesValues	= classesValues.toArray(new Klass[0]);
			
				  	  	 			Arrays	.sort			(aClassesValues);
				  	
		ClassAdapter		classesAdapter 	= new ClassAdapter(getActivity(), 
				  								   					 aClassesValues,
				  								   					 ClassAdapter.MODE.SHOW_COURSE);
			
												mList.setAdapter(classesAdapter);
		
												if (aClassesValues.length == 0) {

													// Unlike the occurrence mode, today's empty tip also
													// sets an icon.
													setTip		(R.string.tip_no_classes_today, R.string.tip_no_classes_today_content);
													setTipIcon	(R.string.tip_no_classes_today_icon, R.drawable.courses);
												} else {
													
													hideTip();
												}
	}
}
