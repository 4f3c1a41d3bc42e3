/*
 * Shows a router's settings as an overlay stacked on top of the hosting activity's content.
 * showDetails inflates a layout, copies the DrawDevice's router fields into its text views, pins
 * the panel to the bottom, and attaches the overlay with a fade-in. Tapping the close icon or the
 * text fades the overlay out and empties it, then notifies the activity through the listener
 * interface. hideDetails replays the close icon's click, so it depends on showDetails having run
 * first.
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

public class RouterDetailsView {
	/** interface to notify click on main view */
	public interface OnRouterDetailsViewListener {		
		// when done
		void onRouterDetailsViewListenerDismissed();
		
		// listener for on text clicked event.
				void onRouterDetailsViewListenerClicked();
			
		// listener for on show event.
		void onRouterDetailsViewListenerShowing();

	}

	private String TAG = "RouterDetailsView -->";
	private Activity activity;
	private OnRouterDetailsViewListener onShowListener;
	/**
	 * Assigned only in showDetails; hideDetails clicks it to dismiss the overlay.
	 */
	private ImageView close;
	
	public RouterDetailsView(Activity activity) 
	{
		Log.i(TAG, "DeviceDetailsView created");
		
		this.activity = activity;		
		// The activity must implement OnRouterDetailsViewListener, otherwise this cast throws
		// ClassCastException when the view is constructed.
		this.onShowListener = ((OnRouterDetailsViewListener) activity);	
	}	
	
	@SuppressLint("NewApi")
	public void showDetails(DrawDevice device)
	{
		Log.i(TAG, "showDetails()");
		
		// Inflated without a parent; the overlay is attached later by displayViews.
		final ViewGroup main_view = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.view_network_map_router_details, null);
		
		ImageView mDevicePicture = (ImageView) main_view.findViewById(R.id.device_picture);
		mDevicePicture.setBackgroundResource(Utils.determineBelroriaDevice(device.getRouterModelName()));
		
		close = (ImageView) main_view.findViewById(R.id.rate_close);

		TextView textView = (TextView) main_view.findViewById(R.id.rate_text);		
		RelativeLayout mRelativeLayout = (RelativeLayout) main_view.findViewById(R.id.rate_container);

		TextView model_name = (TextView) main_view.findViewById(R.id.model_name);
		model_name.setText(device.routerModelName);
		
		
		TextView mac_address = (TextView) main_view.findViewById(R.id.mac_address);
		mac_address.setText(device.routerMac);
		
		TextView ip_address = (TextView) main_view.findViewById(R.id.ip_address);
		ip_address.setText(device.routerIp);
		
		TextView subnet_mask = (TextView) main_view.findViewById(R.id.subnet_mask);
		subnet_mask.setText(device.routerMask);
		
		TextView dhcp_status = (TextView) main_view.findViewById(R.id.dhcp_status);
		dhcp_status.setText(device.routerDhcp);
		
		TextView start_ip = (TextView) main_view.findViewById(R.id.start_ip);
		start_ip.setText(device.routerStartIp);

		TextView end_ip = (TextView) main_view.findViewById(R.id.end_ip);
		end_ip.setText(device.routerEndIp);
		
		TextView lease_time = (TextView) main_view.findViewById(R.id.lease_time);
		lease_time.setText(device.routerLeaseTime);		
		
		TextView domain_name = (TextView) main_view.findViewById(R.id.domain_name);
		domain_name.setText(device.routerDomainName);	
		
		// The cast assumes rate_container sits inside a FrameLayout in this layout; gravity BOTTOM
		// anchors the details panel to the bottom edge of the overlay.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mRelativeLayout.getLayoutParams();
		lp.gravity = Gravity.BOTTOM;
		mRelativeLayout.setLayoutParams(lp);
		
		// Both click handlers fade out the same overlay; they differ only in which listener
		// callback they fire.
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				hideAllViews(main_view);
				if (onShowListener != null) 
				{
					onShowListener.onRouterDetailsViewListenerDismissed();				
				}    
			}
		});
		
		textView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				hideAllViews(main_view);
				if (onShowListener != null) 
				{
					onShowListener.onRouterDetailsViewListenerClicked();				
				}    
			}
		});
		

		// Any color filter is cleared so the close icon is drawn in its own colors.
		Drawable d = activity.getResources().getDrawable(R.drawable.ic_action_remove) ;
		d.clearColorFilter();
		close.setImageDrawable(d);

		
		// ARGB value: black with alpha 0xAA of 0xFF, so the content behind the panel stays partly
		// visible.
		mRelativeLayout.setBackgroundColor(0xAA000000);

		this.displayViews(main_view);
	}
	
	private void hideAllViews(final ViewGroup main_view) {
		Animation fa = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
		fa.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Children are cleared only once the fade has finished, because clearing them
				// earlier would cut the animation short. The emptied group itself stays in the
				// content view.
				main_view.removeAllViews();
			}
		});				
		
		main_view.startAnimation(fa);
	}

	private void displayViews(ViewGroup main_view) {
		Log.i(TAG, "displayViews()");
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		// addContentView stacks the overlay on top of the existing content, and MATCH_PARENT makes
		// it cover the whole window.
		activity.addContentView(main_view, params);
		// The font is applied after attaching, so it covers every text view in the inflated tree.
		FontUtils.setRobotoFont(activity, main_view);

		android.view.animation.Animation fadeInAnimation = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
		main_view.startAnimation(fadeInAnimation);
		if (onShowListener != null) {
			onShowListener.onRouterDetailsViewListenerShowing();
		}
	}
	
	public void hideDetails()
	{
		// callOnClick runs the close listener, so hiding also plays the fade-out and sends the
		// dismissed callback.
		close.callOnClick();
	}
	
}
