/*
 * Stand-in for the Flurry analytics SDK (obfuscated names as the app calls them). An analytics
 * service is not rebuilt: this keeps the session's events in order, so a test or a try can read
 * them with events().
 */
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class f {
	private static final List<String> events = new ArrayList<String>();

	/** Starts the session with the app's key. */
	public static synchronized void a(Context context, String key) {
		events.add("startSession " + key);
	}

	/** Ends the session. */
	public static synchronized void a(Context context) {
		events.add("endSession");
	}

	public static synchronized void a(String event) {
		events.add("logEvent " + event);
	}

	public static synchronized void a(String event, Map parameters) {
		events.add("logEvent " + event + " " + parameters);
	}

	public static synchronized void b(String event) {
		events.add("endTimedEvent " + event);
	}

	public static synchronized void b(String event, Map parameters) {
		events.add("endTimedEvent " + event + " " + parameters);
	}

	public static synchronized void c(String message) {
		events.add("logMessage " + message);
	}

	public static synchronized List<String> events() {
		return new ArrayList<String>(events);
	}
}
