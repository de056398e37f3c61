/*
 * Lists the weekly schedules of one occurrence and opens the schedule editor for the entry tapped.
 * The occurrence id comes from the fragment arguments and is passed to the editor together with
 * the schedule id. onResume queries again every time, so edits made in the editor show up on
 * return. When there are no schedules, it shows a tip to add one.
 */
package com.galroria.attendance.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.galroria.attendance.R;
import com.galroria.attendance.activities.edit.EditScheduleActivity;
import com.galroria.attendance.adapters.ScheduleAdapter;
import com.galroria.attendance.data.Schedule;
import com.galroria.attendance.database.DatabaseManager;
import com.galroria.attendance.fonts.FontUtils;
import com.galroria.attendance.widgets.SmartListFragment;

import java.util.List;

public class SchedulesFragment extends SmartListFragment {

	private int	 mOccurrenceId;

	@Override
	public View onCreateView( LayoutInflater inflater,     ViewGroup container,
							  Bundle 		 savedInstanceState) {
		View 	view 	 = super.onCreateView(inflater, container, savedInstanceState);

				// The value is 0 when the argument is missing.
				mOccurrenceId 	= getArguments().getInt("occurrence_id");
					
				mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick( AdapterView<?> adapterView,
											 View			v,
											 int			position,
										     long			id) {
		
						final 	Schedule 	schedule = (Schedule) mList.getItemAtPosition((int) id);
		
						Intent		 intent	 = new Intent(getActivity(), EditScheduleActivity.class);
						
									 intent .putExtra ("occurrence_id", mOccurrenceId);
									 intent .putExtra ("schedule_id",	 schedule.getId());
						
						startActivity(intent);
					}
				});

		return view;
	}

	@Override
	public void onViewCreated( View  view,
			          		   Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
        FontUtils.setRobotoFont(getActivity(), view);
	}

	@Override
	public void onResume() {
										
        DatabaseManager databaseManager = new DatabaseManager(getActivity());
        				databaseManager.open();
        	    
	    // This overload takes no day, unlike the per-day query used when ClassesFragment generates
	    // sessions.
	    List<Schedule> values 	  = databaseManager.getAllSchedules(mOccurrenceId);
	    
					   databaseManager.close();
	    
	    ScheduleAdapter adapter   = new ScheduleAdapter(getActivity(), values.toArray(new Schedule[0]));
		
		 			    mList.setAdapter(adapter);
			 			    
		 // The adapter is set before this check, so an empty result still replaces the old rows.
		 if (values.size() == 0) {
				 	 			    	
			 setTip		(R.string.tip_no_schedules,  R.string.tip_no_schedules_content);  
			 setTipIcon (R.string.tip_no_schedules_icon, R.drawable.add);
	    }
	    else hideTip();

		super.onResume();
	}
}
