package com.galroria.attendance.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Applies the Roboto typeface from the assets to every text view of a view tree.
 */
public class FontUtils {

	private static Typeface sRoboto;

	public static void setRobotoFont(Context context, View view) {
		if (sRoboto == null) {
			sRoboto = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
		}
		if (view instanceof TextView) {
			((TextView) view).setTypeface(sRoboto);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				setRobotoFont(context, group.getChildAt(i));
			}
		}
	}
}
