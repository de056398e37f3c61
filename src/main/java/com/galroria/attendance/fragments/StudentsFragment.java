/*
 * Lists the students of either an occurrence or a group, depending on which id the arguments
 * carry, and opens the student editor when one is tapped. reloadData queries the database and sets
 * a new adapter. It runs on each resume and again whenever a photo-update broadcast arrives while
 * the fragment is resumed. The receiver is registered in onResume and unregistered in onPause, so
 * those two calls must stay paired.
 */
package com.galroria.attendance.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.galroria.attendance.Attendance;
import com.galroria.attendance.R;
import com.galroria.attendance.activities.edit.EditStudentActivity;
import com.galroria.attendance.adapters.StudentAdapter;
import com.galroria.attendance.data.Student;
import com.galroria.attendance.database.DatabaseManager;
import com.galroria.attendance.fonts.FontUtils;
import com.galroria.attendance.widgets.SmartListFragment;

import java.util.ArrayList;
import java.util.List;

public class StudentsFragment extends SmartListFragment {

	private int	 mOccurrenceId, mGroupId;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View 	view 	 = super.onCreateView(inflater, container, savedInstanceState);
		
		mOccurrenceId 		 = getArguments().getInt("occurrence_id");
		// Both ids default to 0, and a 0 means that filter is off.
		mGroupId			 = getArguments().getInt("group_id");
		
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick( AdapterView<?> adapterView,
									 View			v,
									 int			position,
								     long			id) {

				Intent	intent	= new Intent(getActivity(), EditStudentActivity.class);
						intent .putExtra ("student_id", ((Student) mList.getItemAtPosition((int) id)).getId());
						// The group id is passed even when it is 0, as it is for students listed
						// by occurrence.
						intent .putExtra ("group_id",   mGroupId);
				startActivity(intent);
			}
		});
		
		return view;
	}
	
	@Override
	public void onResume() {

		reloadData(getActivity());
		
		getActivity()
		   .registerReceiver(mUpdateReceiver, new IntentFilter (Attendance.PHOTO_UPDATE_BROADCAST));
		
		super.onResume();
	}
	
	@Override
	public void onPause() {
		
		getActivity().
			   unregisterReceiver(mUpdateReceiver);
		
		super.onPause();
	}
	
	/**
	 * The receiver rebuilds the list with the context it receives rather than with getActivity().
	 */
	private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {		
			
			reloadData(context);
		}
	};
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
        FontUtils.setRobotoFont(getActivity(), view);
	}
	
	/**
	 * It takes a Context so that both the lifecycle code and the broadcast receiver can call it.
	 */
	public void reloadData(Context context) {		
        
        DatabaseManager   databaseManager   = new DatabaseManager(context);
        				  databaseManager.open();

	    List<Student> 	  values 		    = new ArrayList<> ();

	    if (mOccurrenceId 		!= 0) values = databaseManager.getAllStudents	  (mOccurrenceId);
	    // The group check runs second, so when both ids are set the group's students replace the
	    // occurrence's. When both ids are 0, the list stays empty and the tip shows.
	    if (mGroupId 			!= 0) values = databaseManager.getAllGroupStudents(mGroupId);
	    
				  		  databaseManager.close();
	    
		// The last argument tells the adapter whether the list belongs to a group.
		StudentAdapter 	     adapter 		= new StudentAdapter(context, values.toArray(new Student[0]), mGroupId != 0);
		
							 mList			.setAdapter(adapter);
							 
		if  (values.size() == 0) {
			// The empty occurrence tip points to swiping, while the empty group tip points to
			// adding a student.
			if (mGroupId   == 0)  {
				setTip			( R.string.tip_no_students, 	  R.string.tip_no_students_occurrence);  
				setTipIcon		( R.string.tip_no_students_occurrence_icon, R.drawable.swipe_right);
			} 
			else {
				setTip			( R.string.tip_no_students, 	  R.string.tip_no_students_group);
				setTipIcon		( R.string.tip_no_students_group_icon, 	   R.drawable.add);
			 }
		}
		else hideTip();
	}
}
