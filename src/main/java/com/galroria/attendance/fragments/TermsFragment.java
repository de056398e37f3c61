package com.galroria.attendance.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.galroria.attendance.R;
import com.galroria.attendance.activities.edit.EditTermActivity;
import com.galroria.attendance.adapters.DoubleTextAdapter;
import com.galroria.attendance.data.Term;
import com.galroria.attendance.database.DatabaseManager;
import com.galroria.attendance.fonts.FontUtils;
import com.galroria.attendance.widgets.SmartListFragment;

import java.util.List;

/**
 * Lists every term with its start date. Tapping one opens it for editing.
 */
public class TermsFragment extends SmartListFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
				Intent intent = new Intent(getActivity(), EditTermActivity.class);
				intent.putExtra("term_id", ((Term) mList.getItemAtPosition(position)).getId());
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
		List<Term> values = databaseManager.getAllTerms();
		databaseManager.close();

		mList.setAdapter(new DoubleTextAdapter(getActivity(), values.toArray(new Term[0])));

		if (values.size() == 0) setTip(R.string.tip_no_terms, R.string.tip_no_terms_content);
		else hideTip();

		super.onResume();
	}
}
