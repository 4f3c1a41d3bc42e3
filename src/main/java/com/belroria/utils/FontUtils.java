package com.belroria.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Puts the app's Roboto font on text views.
 */
public class FontUtils {

	private static final String ROBOTO_FONT = "fonts/RobotoCondensed-Bold.ttf";

	private static Typeface sRoboto;

	/**
	 * Sets the Roboto typeface on the given view when it is a TextView, else on every TextView
	 * under it, keeping each one's style.
	 */
	public static void setRobotoFont(Context context, View view) {
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			textView.setTypeface(getRobotoTypeface(context, textView.getTypeface()));
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				setRobotoFont(context, group.getChildAt(i));
			}
		}
	}

	/**
	 * Gives the Roboto typeface in the style of the given one (normal when it is null).
	 */
	public static Typeface getRobotoTypeface(Context context, Typeface original) {
		if (sRoboto == null) {
			sRoboto = Typeface.createFromAsset(context.getAssets(), ROBOTO_FONT);
		}
		int style = original == null ? Typeface.NORMAL : original.getStyle();
		return Typeface.create(sRoboto, style);
	}
}
