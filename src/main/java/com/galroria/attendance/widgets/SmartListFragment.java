/*
 * Base fragment for screens with a single list and two optional tips, one with text only and one
 * with an icon. It keeps the list's scroll position across pause and resume in mCurrentIndex and
 * mCurrentTop, and across recreation through the saved-state bundle read in onCreateView. The tip
 * methods and saveListPosition rely on the views that onCreateView looks up, so that method must
 * have run first.
 */
package com.galroria.attendance.widgets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.galroria.attendance.R;

public class SmartListFragment extends SherlockFragment {
    protected ListView mList;

    private int mCurrentIndex;
    private int mCurrentTop;
    private TextView mTextTipTitle;
    private TextView mTextTipContent;
    private LinearLayout mTextTipLayout;
    private LinearLayout mLayoutIconTip;
    private TextView mTextIconTip;
    private ImageView mImageIconTip;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.single_list_layout, container, false);
        mList = (ListView) view.findViewById(R.id.main_list);

        if (savedInstanceState != null) {
            mCurrentIndex = savedInstanceState.getInt("current_index", 0);
            mCurrentTop = savedInstanceState.getInt("current_top", 0);
        }

        mTextTipLayout = (LinearLayout) view.findViewById(R.id.layout_tip);
        mTextTipTitle = (TextView) view.findViewById(R.id.text_tip_title);
        mTextTipContent = (TextView) view.findViewById(R.id.text_tip_content);

        mLayoutIconTip = (LinearLayout) view.findViewById(R.id.layout_icon_tip);
        mImageIconTip = (ImageView) view.findViewById(R.id.image_icon_tip);
        mTextIconTip = (TextView) view.findViewById(R.id.text_icon_tip);

        return view;
    }

    protected void saveListPosition() {
        // The first child's top is the pixel offset of the first visible row, negative when that
        // row is partly scrolled off; with no children the offset is 0.
        View v = mList.getChildAt(0);
        mCurrentIndex = mList.getFirstVisiblePosition();
        mCurrentTop = (v == null) ? 0 : v.getTop();
    }

    @Override
    public void onPause() {
        super.onPause();
        saveListPosition();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores both the row and its offset, so a row that was half scrolled out stays half
        // scrolled out.
        mList.setSelectionFromTop(mCurrentIndex, mCurrentTop);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // mList is null if the view was never created; nothing is saved then, and onCreateView
        // later reads index 0 and offset 0 as defaults.
        if (mList != null) {
            View v = mList.getChildAt(0);
            outState.putInt("current_index", mList.getFirstVisiblePosition());
            outState.putInt("current_top", (v == null) ? 0 : v.getTop());
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Both arguments are string resource ids.
     */
    protected void setTip(int title, int content) {
        mTextTipTitle.setText(title);
        mTextTipContent.setText(content);
        mTextTipLayout.setVisibility(View.VISIBLE);
    }

    protected void setTipIcon(int content, int icon) {
        mImageIconTip.setBackgroundResource(icon);
        mTextIconTip.setText(content);
        mLayoutIconTip.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the text tip and the icon tip that the layout holds inside it.
     */
    protected void hideTip() {
        mTextTipLayout.setVisibility(View.GONE);
    }
}
