/*
 * Shows a full-screen overlay with one network device's picture, hostname, IP, MAC and lease,
 * placed on top of the hosting activity's content and faded in. showDetails inflates and fills the
 * layout, then displayViews attaches it. Tapping the close icon or the text fades the overlay out
 * through hideAllViews and reports a dismissal or a click to the activity. The activity is also
 * the listener, so it hears the showing, clicked and dismissed events. hideDetails reuses the
 * close icon's click path.
 */
package com.belroria.ui.network_map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroria.utils.FontUtils;
import com.belroria.utils.Utils;

import belroria.mywifi.R;

public class DeviceDetailsView {
	private String TAG = "DeviceDetailsView -->";
	private Activity activity;
	private OnDeviceDetailsViewListener onShowListener;
	private ImageView close;

	/**
	 * The activity is cast to OnDeviceDetailsViewListener, so an activity that does not implement
	 * it fails here with a ClassCastException.
	 */
	public DeviceDetailsView(Activity activity) {
		Log.i(TAG, "DeviceDetailsView created");
		this.activity = activity;
		onShowListener = (OnDeviceDetailsViewListener) activity;
	}

	@SuppressLint("NewApi")
	public void showDetails(DrawDevice device) {

		Log.i(TAG, "showDetails()");

		final ViewGroup mainView = (ViewGroup) activity.getLayoutInflater()
				.inflate(R.layout.view_network_map_device_details, null);
		ImageView devicePicture = (ImageView) mainView
				.findViewById(R.id.device_picture);
		// The device image is picked from the hostname alone, as a resource id returned by Utils.
		devicePicture.setBackgroundResource(Utils.determineDeviceWhite(device
				.getHostname()));
		close = (ImageView) mainView.findViewById(R.id.rate_close);

		TextView textView = (TextView) mainView.findViewById(R.id.rate_text);
		RelativeLayout container = (RelativeLayout) mainView
				.findViewById(R.id.rate_container);

		TextView hostname = (TextView) mainView.findViewById(R.id.hostname);
		hostname.setText(device.getHostname());

		TextView ip = (TextView) mainView.findViewById(R.id.ip);
		ip.setText(device.getIp());

		TextView mac = (TextView) mainView.findViewById(R.id.mac);
		mac.setText(device.getMac());

		TextView lease = (TextView) mainView.findViewById(R.id.lease);
		lease.setText(device.getLease());

		// Get the container's layout parameters
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) container
				.getLayoutParams();
		// The cast assumes the container is a FrameLayout child in the inflated layout; bottom
		// gravity pins the details panel to the bottom of the overlay.
		lp.gravity = Gravity.BOTTOM;
		// Apply the updated layout parameters to the container
		container.setLayoutParams(lp);
		
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both tap handlers start the fade-out and then notify the listener at once, so
				// the callback runs while the overlay is still fading.
				hideAllViews(mainView);
				if (onShowListener != null) {
					onShowListener.onDeviceDetailsViewListenerDismissed();
				}
			}
		});
		
		textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideAllViews(mainView);
				if (onShowListener != null) {
					onShowListener.onDeviceDetailsViewListenerClicked();
				}

			}
		});

		// Use the remove icon without any color filter
		Drawable d = activity.getResources().getDrawable(
				R.drawable.ic_action_remove);
		d.clearColorFilter();
		close.setImageDrawable(d);
		container.setBackgroundColor(0xAA000000); // translucent black

		displayViews(mainView);
	}

	/**
	 * Children are removed only in onAnimationEnd, so the content stays visible for the whole
	 * fade-out instead of vanishing at once.
	 */
	private void hideAllViews(final ViewGroup mainView) {

		final Animation hideAnimation = AnimationUtils.loadAnimation(activity,
				R.anim.fade_out);
		hideAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mainView.removeAllViews();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		mainView.startAnimation(hideAnimation);
	}

	private void displayViews(final ViewGroup mainView) {

		Log.i(TAG, "displayViews()");

		// MATCH_PARENT in both directions makes the overlay cover the whole window above the
		// existing content; each showDetails call adds a new overlay.
		activity.addContentView(mainView,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));

		// Fonts are applied to the whole inflated tree once it is attached.
		FontUtils.setRobotoFont(activity, mainView);

		Animation fadeInAnimation = AnimationUtils.loadAnimation(activity,
				R.anim.fade_in);
		mainView.startAnimation(fadeInAnimation);

		if (onShowListener != null) {
			onShowListener.onDeviceDetailsViewListenerShowing();
		}
	}

	/**
	 * Takes the same path as tapping close: fade out, then the dismissed callback. close is only
	 * assigned in showDetails, so this must follow a showDetails call.
	 */
	public void hideDetails() {
		close.callOnClick();
	}

	public interface OnDeviceDetailsViewListener {
		public void onDeviceDetailsViewListenerClicked();

		public void onDeviceDetailsViewListenerShowing();

		public void onDeviceDetailsViewListenerDismissed();
	}

}
