/*
 * Stand-in for the offer-wall SDK's entry points. An ad service is not rebuilt: the currency
 * server here answers, on the main thread, the coins that a test's or a try's own call credited
 * (credit) since its last answer, 0 otherwise, or the error that such a call asked for (fail).
 */
package com.a.a.b;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public final class c {
	private static String appId = null;
	private static double credited = 0;
	private static a pendingError = null;

	/** Starts the SDK for the app. */
	public static void a(Context context, String id) {
		appId = id;
	}

	/** The intent that opens the offer wall. */
	public static Intent b(Context context) {
		if (appId == null)
			throw new IllegalStateException("offer wall SDK not started");
		return new Intent(context, e.class).putExtra("appId", appId);
	}

	/** Asks the currency server for the coins earned since the last answer. */
	public static void a(Context context, final d listener) {
		if (appId == null)
			throw new IllegalStateException("offer wall SDK not started");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				a error;
				double delta;
				synchronized (c.class) {
					error = pendingError;
					delta = credited;
					pendingError = null;
					if (error == null)
						credited = 0;
				}
				if (error != null)
					listener.onSPCurrencyServerError(error);
				else
					listener.onSPCurrencyDeltaReceived(new b(delta));
			}
		});
	}

	public static synchronized void credit(double coins) {
		credited += coins;
	}

	public static synchronized void fail(a.a_2 kind, String code, String message) {
		pendingError = new a(kind, code, message);
	}
}
