package com.galroria.attendance.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.galroria.attendance.R;
import com.galroria.attendance.activities.edit.EditCourseActivity;
import com.galroria.attendance.adapters.SingleTextAdapter;
import com.galroria.attendance.data.Course;
import com.galroria.attendance.database.DatabaseManager;
import com.galroria.attendance.fonts.FontUtils;
import com.galroria.attendance.widgets.SmartListFragment;

import java.util.List;

/**
 * Lists every course. Tapping one opens it for editing.
 */
public class CoursesFragment extends SmartListFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
				Intent intent = new Intent(getActivity(), EditCourseActivity.class);
				intent.putExtra("course_id", ((Course) mList.getItemAtPosition(position)).getId());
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
		DatabaseManager databaseManager = new DatabaseManager(getActivity());
		databaseManager.open();
		List<Course> values = databaseManager.getAllCourses();
		databaseManager.close();

		mList.setAdapter(new SingleTextAdapter(getActivity(), values.toArray(new Course[0])));

		if (values.size() == 0) setTip(R.string.tip_no_courses, R.string.tip_no_courses_content);
		else hideTip();

		super.onResume();
	}
}
