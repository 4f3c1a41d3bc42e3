/*
 * Stand-in for the analytics service's GoogleAnalytics (not served by any registry): holds the
 * app's opt-out flag and a logger.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

public class GoogleAnalytics {

	private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();

	private boolean mAppOptOut;

	private final Logger mLogger = new Logger();

	public static GoogleAnalytics getInstance(Context context) {
		return INSTANCE;
	}

	public void setAppOptOut(boolean optOut) {
		mAppOptOut = optOut;
	}

	public boolean getAppOptOut() {
		return mAppOptOut;
	}

	public Logger getLogger() {
		return mLogger;
	}
}
