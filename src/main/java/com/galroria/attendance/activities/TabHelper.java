package com.galroria.attendance.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.ActionBar.Tab;
import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Action bar tabs for the tab screens. Selecting a tab puts a new instance of its fragment, with
 * its arguments, in the content area, so every list is read again.
 */
public class TabHelper implements ActionBar.TabListener {

	private final SherlockFragmentActivity mActivity;
	private final Class<? extends Fragment> mFragment;
	private final Bundle mArguments;

	private TabHelper(SherlockFragmentActivity activity, Class<? extends Fragment> fragment, Bundle arguments) {
		mActivity = activity;
		mFragment = fragment;
		mArguments = arguments;
	}

	public static void addTab(SherlockFragmentActivity activity, int title, Class<? extends Fragment> fragment, Bundle arguments) {
		ActionBar bar = activity.getSupportActionBar();
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		bar.addTab(bar.newTab().setText(title).setTabListener(new TabHelper(activity, fragment, arguments)));
	}

	@Override
	public void onTabSelected(Tab tab, FragmentTransaction ft) {
		ft.replace(android.R.id.content, Fragment.instantiate(mActivity, mFragment.getName(), mArguments));
	}

	@Override
	public void onTabUnselected(Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(Tab tab, FragmentTransaction ft) {
	}
}
