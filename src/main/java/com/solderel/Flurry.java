/*
 * Thin gate over static calls on f. The constructor calls f.a with the activity and key and sets
 * started; onStop calls f.a with the activity and clears it. After onStop every logging method
 * does nothing until a new instance is made. Value variants wrap the value in a one-entry map
 * under the key "Value", with ints converted by String.valueOf.
 */
package com.solderel;

import com.flurry.android.f;

import java.util.HashMap;
import java.util.Map;

class Flurry {
	private JupiterActivity activity = null;
	/**
	 * Checked by each logging method; once false, calls are dropped instead of reaching f.
	 */
	private boolean started = false;
	
	Flurry(JupiterActivity theActivity, String flurryKey) {
		activity = theActivity;
		f.a(activity, flurryKey);
		started = true;
	}
	
	public final void logEvent(String event) {
		if (started) {
			f.a(event);
		}
	}
	
	public final void logEventWithIntValue(String event, int value) {
		if (started) {
			// Logging 42 sends {"Value":"42"}.
			Map eventParameters = new HashMap();
			eventParameters.put("Value",String.valueOf(value));
			f.a(event, eventParameters);
		}
	}
	
	public final void logEventWithStringValue(String event, String value) {
		if (started) {
			Map eventParameters = new HashMap();
			eventParameters.put("Value",value);
			f.a(event, eventParameters);
		}
	}

	public final void endTimedEvent(String event) {
		if (started) {
			f.b(event);
		}
	}
	
	public final void endTimedEventWithIntValue(String event, int value) {
		if (started) {
			Map eventParameters = new HashMap();
			eventParameters.put("Value",String.valueOf(value));
			f.b(event, eventParameters);
		}
	}
	
	public final void endTimedEventWithStringValue(String event, String value) {
		if (started) {
			Map eventParameters = new HashMap();
			eventParameters.put("Value", value);
			f.b(event, eventParameters);
		}
	}
	
	public final void logMessage(String message) {
		if (started) {
			f.c(message);
		}
	}

	/**
	 * f.a here takes only the activity, unlike the constructor's two-argument call.
	 */
	public void onStop() {
		f.a(activity);
		started = false;
	}
}
