/*
 * Lists occurrences and opens OcorrencesActivity for the one tapped. When the "today" argument is
 * true, only active occurrences are listed, otherwise all of them. onResume queries again on every
 * resume. When the list is empty, it picks a tip naming what is still missing: a course first,
 * then a term, otherwise a prompt to add an occurrence. The database stays open through those
 * checks and is closed before the adapter is set.
 */
package com.galroria.attendance.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.galroria.attendance.R;
import com.galroria.attendance.activities.OcorrencesActivity;
import com.galroria.attendance.adapters.DoubleTextAdapter;
import com.galroria.attendance.data.Occurrence;
import com.galroria.attendance.database.DatabaseManager;
import com.galroria.attendance.fonts.FontUtils;
import com.galroria.attendance.widgets.SmartListFragment;

import java.util.List;

public class OccurrencesFragment extends SmartListFragment {

	private boolean mToday;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View 	view 	 = super.onCreateView(inflater, container, savedInstanceState);
		
		mToday 				 = getArguments().getBoolean("today", false);
		
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick( AdapterView<?> adapterView,
									 View			v,
									 int			position,
								     long			id) {

				Intent	intent	= new Intent (getActivity(), OcorrencesActivity.class);
						// Only the occurrence id is passed on to the activity.
						intent.putExtra("occurrence_id", ((Occurrence) mList.getItemAtPosition((int) id)).getId());
						startActivity(intent);
			}
		});
		
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
        FontUtils.setRobotoFont(getActivity(), view);
	}

	@Override
	public void onResume() {
		
        DatabaseManager databaseManager    = new DatabaseManager(getActivity());
        				databaseManager.open();

        List<Occurrence> values;

		if (!mToday)    values  = databaseManager.getAllOccurrences();
		else			values  = databaseManager.getActiveOccurrences();
	    
        if (values.size() == 0) {
			
        	if (mToday) {
        		
        		setTip	   (R.string.tip_no_active_occurences,         R.string.tip_no_active_occurences_content);    
        		setTipIcon (R.string.tip_no_active_occurences_icon,    R.drawable.courses);
			} else {
				
				// Courses are checked before terms, so with neither present the tip asks for a
				// course. Only when both exist does it suggest adding an occurrence.
				if (databaseManager.getAllCourses().size() == 0) {
					
					setTip     (R.string.tip_no_occurences,                R.string.tip_no_occurences_content_c);
					setTipIcon (R.string.tip_no_occurences_content_c_icon, R.drawable.swipe_left);
				} else
					if (databaseManager.getAllTerms().size() == 0){
		        		
						setTip	   (R.string.tip_no_occurences,                R.string.tip_no_occurences_content_t);    
						setTipIcon (R.string.tip_no_occurences_content_t_icon, R.drawable.swipe_left);
					} else {
					
						setTip	   (R.string.tip_no_occurences,                R.string.tip_no_occurences_content);    
						setTipIcon (R.string.tip_no_occurences_content_icon,   R.drawable.add);
					}
			}
        } else hideTip();
		
		// The manager is closed only here, because the tip checks above still query it.
		databaseManager.close();
        
		// The adapter is set even when the list is empty, so old rows are cleared while the tip
		// shows.
		DoubleTextAdapter 	adapter 		= new DoubleTextAdapter (getActivity(), values.toArray(new Occurrence[0]));
		
							mList   .setAdapter (adapter);			
		
		super.onResume();
	}
}
