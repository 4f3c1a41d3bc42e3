/*
 * Shows a dismissible text banner over an activity's content. show inflates the banner layout,
 * places its container by the given gravity, adds it with addContentView and fades it in; a tap on
 * the close icon or on the text fades it out and then empties it. The isShown flag and the close
 * view are shared between show and closeNotification, so closeNotification only acts after show
 * has run and while the flag is still set.
 */
package com.belroria.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import belroria.mywifi.R;

public class CustomNotification {

	private String TAG = "CustomNotification -->"; 
	
	/**
	 * Set true by show and false by a close-icon tap or closeNotification; closeNotification
	 * checks it so it acts only while the banner is up.
	 */
	private boolean isShown;
	
	public interface OnCustomNotificationShowListener {
		
		public void onCustomNotificationShowing();
		public void onCustomNotificationClicked();
		public void onCustomNotificationDismissed();
		
	}
	
	private Activity activity;
	private ImageView close;
	
	public CustomNotification(Activity activity) {
		Log.i(TAG, "CustomNotification created");
		isShown = false;
		this.activity = activity;
	}
	
	/**
	 * Each call inflates a new banner and adds it to the activity, and close is replaced by that
	 * banner's icon, so closeNotification reaches only the latest one.
	 */
	@SuppressLint("NewApi")
	public void show(String msg, int gravity) {
		Log.i(TAG, "showCustomNotification()");
		isShown = true;
		final ViewGroup mainView = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.view_custom_notification, null);

		close = (ImageView) mainView.findViewById(R.id.custom_notification_close);		
		final TextView textView = (TextView) mainView.findViewById(R.id.custom_notification_text);
		textView.setText(msg);
		
		RelativeLayout container = (RelativeLayout) mainView.findViewById(R.id.custom_notification_container);
		
		// The cast depends on the container's parent in the inflated layout being a FrameLayout;
		// changing gravity on these params moves the banner, for example to the top or bottom.
		FrameLayout.LayoutParams lp = (android.widget.FrameLayout.LayoutParams) container.getLayoutParams();
		lp.gravity = gravity;
		container.setLayoutParams(lp);
		
		//set listeners
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideAllViews(mainView);
				isShown = false;
			}
		});
		
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideAllViews(mainView);
			}
		});
		
		//set layout
		Drawable drawable = activity.getResources().getDrawable(R.drawable.ic_action_remove);
		drawable.clearColorFilter();
		close.setImageDrawable(drawable);
		FontUtils.setRobotoFont(activity, textView);
		
		// semi-transparent black (#AA000000)
		container.setBackgroundColor(-1442840576);
		
		//display views
		displayViews(mainView);
	}
	
	/**
	 * Clears the flag first, then fires the close icon's click listener, which runs the same
	 * fade-out as a user tap.
	 */
	public void closeNotification() {
		if (this.close != null && isShown) {
			isShown = false;
			close.callOnClick();
		}
	}
	
	private void hideAllViews(final ViewGroup mainView) {
		Animation fadeOutAnim = AnimationUtils.loadAnimation(activity, R.anim.fade_out_to_left);
		fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Runs only when the fade-out ends, so the children stay visible during the
				// animation; mainView itself is emptied, not detached.
				mainView.removeAllViews();
			}
		});
		mainView.startAnimation(fadeOutAnim);
	}

	private void displayViews(ViewGroup mainView) {
		Log.i(TAG, "displayViews()");
		// addContentView puts the banner on top of the existing content, filling the whole window,
		// without replacing it.
		activity.addContentView(mainView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		//apply animations
		Animation fadeInAnim = AnimationUtils.loadAnimation(activity, R.anim.fade_in_from_right);
		mainView.startAnimation(fadeInAnim);
	}
}
