/*
 * Stand-in for the analytics service's Tracker type (not served by any registry).
 */
package com.google.analytics.tracking.android;

public class Tracker {
}
