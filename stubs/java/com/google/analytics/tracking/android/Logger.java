/*
 * Stand-in for the analytics service's Logger (not served by any registry): keeps its level.
 */
package com.google.analytics.tracking.android;

public class Logger {

	public enum LogLevel { VERBOSE, INFO, WARNING, ERROR }

	private LogLevel mLevel = LogLevel.WARNING;

	public void setLogLevel(LogLevel level) {
		mLevel = level;
	}
}
