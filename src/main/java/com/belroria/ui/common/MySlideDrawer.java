package com.belroria.ui.common;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * A drawer at the left of an activity. Its layout is laid in the window's decor view, over the
 * content and hidden; opening shows it and moves the activity's content aside by its width, and
 * closing puts both back.
 */
public class MySlideDrawer {

	private final Activity mActivity;
	private View mLeftBehindView;
	private boolean mLeftOpen;

	public MySlideDrawer(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Inflates the layout as the left drawer, closed, replacing any earlier one.
	 */
	public void setLeftBehindContentView(int layoutId) {
		final ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
		if (mLeftBehindView != null) {
			decor.removeView(mLeftBehindView);
		}
		mLeftBehindView = mActivity.getLayoutInflater().inflate(layoutId, decor, false);
		// INVISIBLE rather than GONE, so it is laid out and its width is known when opening.
		mLeftBehindView.setVisibility(View.INVISIBLE);
		decor.addView(mLeftBehindView);
		mLeftOpen = false;
		getContentView().setTranslationX(0f);
	}

	/**
	 * Opens the left drawer when closed, closes it when open. Does nothing before
	 * setLeftBehindContentView.
	 */
	public void toggleLeftDrawer() {
		if (mLeftBehindView == null) {
			return;
		}
		mLeftOpen = !mLeftOpen;
		mLeftBehindView.setVisibility(mLeftOpen ? View.VISIBLE : View.INVISIBLE);
		getContentView().setTranslationX(mLeftOpen ? mLeftBehindView.getWidth() : 0f);
	}

	/**
	 * The view holding what the activity set with setContentView.
	 */
	private View getContentView() {
		return mActivity.findViewById(android.R.id.content);
	}
}
