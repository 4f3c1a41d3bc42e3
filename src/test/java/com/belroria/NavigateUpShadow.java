package com.belroria;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * Robolectric leaves Activity.navigateUpTo undone (it returns false), where a phone goes back to
 * the named activity of the task, finishing what stands above it and handing it the new intent.
 * This does that as a start with FLAG_ACTIVITY_CLEAR_TOP, which AppDriver carries out.
 */
@Implements(Activity.class)
public class NavigateUpShadow extends ShadowActivity {

	@RealObject
	private Activity mActivity;

	@Implementation
	protected boolean navigateUpTo(Intent upIntent) {
		mActivity.startActivity(new Intent(upIntent).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		mActivity.finish();
		return true;
	}
}
