package com.belroria.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import belroria.mywifi.R;

/**
 * An in-window banner over the activity's content asking to rate the app. Its text opens the
 * app's page in the store and its close button dismisses it; both remove the banner. An activity
 * implementing OnAppRateShowListener is told of each step.
 */
public class AppRate {

	private static final String TAG = "AppRate -->";
	
	private static final String MARKET_URI = "market://details?id=";

	public interface OnAppRateShowListener {
		
		public void onRateAppShowing();
		public void onRateAppDismissed();
		public void onRateAppClicked();
		
	}
	
	private Activity activity;
	/** The activity when it implements the interface, else null. */
	private OnAppRateShowListener listener;
	
	public AppRate(Activity activity) {
		this.activity = activity;
		if (activity instanceof OnAppRateShowListener) {
			listener = (OnAppRateShowListener) activity;
		}
	}
	
	/**
	 * Adds the banner as a full-screen layer over the content. Each call adds a new layer.
	 */
	public void showAppRate() {
		Log.i(TAG, "showAppRate()");
		final ViewGroup mainView = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.view_app_rate, null);
		
		final View container = mainView.findViewById(R.id.rate_container);
		final TextView textView = (TextView) mainView.findViewById(R.id.rate_text);
		final ImageView close = (ImageView) mainView.findViewById(R.id.rate_close);
		
		//set listeners
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeBanner(mainView);
				openStorePage();
				if (listener != null) {
					listener.onRateAppClicked();
				}
			}
		});
		
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeBanner(mainView);
				if (listener != null) {
					listener.onRateAppDismissed();
				}
			}
		});
		
		//set layout
		Drawable drawable = activity.getResources().getDrawable(R.drawable.ic_action_remove);
		drawable.clearColorFilter();
		close.setImageDrawable(drawable);
		FontUtils.setRobotoFont(activity, textView);
		
		// semi-transparent black (#AA000000)
		container.setBackgroundColor(0xAA000000);
		
		//display views
		activity.addContentView(mainView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mainView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.fade_in_from_right));
		
		if (listener != null) {
			listener.onRateAppShowing();
		}
	}
	
	/**
	 * Opens the app's page in the store app. Without a store app nothing opens.
	 */
	private void openStorePage() {
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_URI + activity.getPackageName()));
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.w(TAG, "No store app to open " + intent.getData());
		}
	}
	
	/**
	 * Takes the banner's layer out of the content at once.
	 */
	private void removeBanner(View mainView) {
		final ViewGroup parent = (ViewGroup) mainView.getParent();
		if (parent != null) {
			parent.removeView(mainView);
		}
	}
}
