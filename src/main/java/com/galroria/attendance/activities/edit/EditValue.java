/*
 * Edits one Value's description and color and returns the result to the caller instead of saving
 * it. The value and its list position arrive as intent extras. The preview text follows the
 * description as it is typed and takes the color of the last swatch tapped. Leaving by back or
 * home always returns RESULT_OK with the position and a new Value built from the current text and
 * color.
 */
package com.galroria.attendance.activities.edit;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.galroria.attendance.R;
import com.galroria.attendance.data.Value;
import com.galroria.attendance.fonts.FontUtils;

public class EditValue extends SherlockActivity {

	private EditText mEditDescription;
	private TextView mTextCurrentColor;
	private LinearLayout mColorSwatch1;
	private LinearLayout mColorSwatch2;
	
	/**
	 * Position received from the caller. It is returned unchanged with the result.
	 */
	private int mPosition;
	/**
	 * Color string in the form Color.parseColor accepts. It starts as the value's own color and
	 * changes with each swatch tap.
	 */
	private String mCurrentColor;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		setContentView(R.layout.edit_value);
		mEditDescription = (EditText) findViewById(R.id.edit_description);
		mTextCurrentColor = (TextView) findViewById(R.id.current_color);
		mColorSwatch1 = (LinearLayout) findViewById(R.id.color_swatch_1);
		mColorSwatch2 = (LinearLayout) findViewById(R.id.color_swatch_2);
		
		mPosition = getIntent().getIntExtra("position", 0);
		Value value = (Value) getIntent().getSerializableExtra("value");
		mEditDescription.setText(value.getDescription());
		mTextCurrentColor.setText(value.getDescription());
		mCurrentColor = value.getColor();
		mTextCurrentColor.setBackgroundColor(Color.parseColor(value.getColor()));
		mEditDescription.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				mTextCurrentColor.setText(mEditDescription.getText());
			}
		});
		// Swatch side of 35 dp converted to pixels for this screen. At a density of 2 that is 70
		// px.
		int sidePixels = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP,
				35, getResources().getDisplayMetrics());
		for (int i=0; i<Value.COLORS.length; i++) {
			// Copied into a final local so each click listener keeps its own index.
			final int id = i;
			ImageView color = new ImageView(this);
			color.setBackgroundColor(Color.parseColor(Value.COLORS[i]));
			color.setLayoutParams(new ViewGroup.LayoutParams(sidePixels, sidePixels)); 
			// The first half of the colors goes in the first row and the rest in the second. With
			// 7 colors, integer division puts 3 in the first row and 4 in the second.
			if (i < Value.COLORS.length / 2) {
				mColorSwatch1.addView(color);
			} else {
				mColorSwatch2.addView(color);
			}
			color.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mTextCurrentColor.setBackgroundColor(Color
							.parseColor(Value.COLORS[id]));
					mCurrentColor = Value.COLORS[id];
				}
			});
		}
		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		// Places the cursor after the loaded description.
		mEditDescription.setSelection(mEditDescription.getText().length());
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		FontUtils.setRobotoFont(this, getWindow().getDecorView());
	}
	
	@Override
	public void onBackPressed() {
		Intent data = new Intent();
		data.putExtra("position", mPosition);
		// The returned Value is always built with id 0 from the current text and chosen color.
		data.putExtra("value", new Value(0, mEditDescription.getText().toString(), mCurrentColor));
		setResult(RESULT_OK, data);
		finish();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Home returns the same result as back.
		case android.R.id.home: {
			Intent data = new Intent();
			data.putExtra("position", mPosition);
			data.putExtra("value", new Value(0, mEditDescription.getText().toString(), mCurrentColor));
			setResult(RESULT_OK, data);
			finish();
			break;
		}
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
}
