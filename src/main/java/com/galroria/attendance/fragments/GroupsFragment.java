/*
 * Lists the groups of one occurrence, named by the "occurrence_id" argument, and opens a group's
 * screen when one is tapped. onResume queries the database again each time the fragment resumes,
 * so groups added or changed elsewhere show up on return. When there are no groups, it shows a tip
 * instead.
 */
package com.galroria.attendance.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.galroria.attendance.R;
import com.galroria.attendance.activities.GroupActivity;
import com.galroria.attendance.adapters.DoubleTextAdapter;
import com.galroria.attendance.data.Group;
import com.galroria.attendance.database.DatabaseManager;
import com.galroria.attendance.fonts.FontUtils;
import com.galroria.attendance.widgets.SmartListFragment;

import java.util.List;

public class GroupsFragment extends SmartListFragment {

	private int mOccurrenceId;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View 	view 	 = super.onCreateView(inflater, container, savedInstanceState);

		// getInt without a default returns 0 when the argument is missing.
		mOccurrenceId 		= getArguments().getInt ("occurrence_id");
		
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick( AdapterView<?> adapterView,
									 View			v,
									 int			position,
								     long			id) {

				Intent	intent	= new Intent(getActivity(), GroupActivity.class);
				Group 	group	= (Group) mList.getItemAtPosition((int) id);
				
						intent.putExtra("group_id",	 	  group.getId());
						// The occurrence id is read from the group itself, not from the fragment's
						// argument.
						intent.putExtra("occurrence_id",  group.getOccurrence().getId());
				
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
        	    
	    // The manager is closed as soon as the list is read, and the adapter receives the list as
	    // an array.
	    List<Group> values 		    = databaseManager.getAllGroups(mOccurrenceId);

					databaseManager.close();
	    
		DoubleTextAdapter 	adapter 	= new DoubleTextAdapter(getActivity(), values.toArray(new Group[0]));
		
							mList.setAdapter(adapter);
							
							
	    // When there are no groups, the tip points to adding one.
	    if (values.size() == 0) {
	    		
	    	setTip		(R.string.tip_no_groups, R.string.tip_no_groups_content);
	    	setTipIcon	(R.string.tip_no_groups_icon, R.drawable.add);
	    	
	    } else {
	    	
	    	hideTip();
	    }

		super.onResume();
	}
}
