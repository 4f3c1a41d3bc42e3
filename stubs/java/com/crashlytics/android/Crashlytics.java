/*
 * Stand-in for the crash-report service's Crashlytics (not served by any registry): it keeps the
 * keys set for a report in memory and sends nothing.
 */
package com.crashlytics.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class Crashlytics {

	private static final Map<String, String> sKeys = new HashMap<String, String>();

	public static void start(Context context) {
	}

	public static synchronized void setString(String key, String value) {
		sKeys.put(key, value);
	}
}
