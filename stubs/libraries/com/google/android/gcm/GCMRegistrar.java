/*
 * Stand-in for the GCM client library's registrar (obfuscated names as the app calls them). The
 * registration id is kept in the library's own preferences; registering and unregistering go to
 * the stand-in push server, GCMServer.
 */
package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

public final class GCMRegistrar {
	private static final String PREFERENCES = "com.google.android.gcm";

	/** Checks that the device can use GCM. */
	public static void a(Context context) {
		// Only the API level is checked; the library also throws when com.google.android.gsf is
		// not installed.
		if (Build.VERSION.SDK_INT < 8)
			throw new UnsupportedOperationException("Device must be at least API Level 8");
	}

	/** Checks that the manifest declares the app's push service. */
	public static void b(Context context) {
		try {
			context.getPackageManager().getServiceInfo(
					new ComponentName(context, context.getPackageName() + ".GCMIntentService"), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("No GCMIntentService in the manifest", e);
		}
	}

	/** The registration id, "" when there is none. */
	public static String f(Context context) {
		// No app version is stored or checked; the library answers "" once the app's version has
		// changed since registering.
		return preferences(context).getString("regId", "");
	}

	/** Registers with the push server for the sender. */
	public static void a(Context context, String senderId) {
		GCMServer.register(context, senderId);
	}

	/** Unregisters from the push server. */
	public static void c(Context context) {
		GCMServer.unregister(context);
	}

	/** Whether the app has a registration id. */
	public static boolean g(Context context) {
		return f(context).length() > 0;
	}

	/** Whether the app said its own server has the registration id. */
	public static boolean i(Context context) {
		return preferences(context).getBoolean("onServer", false);
	}

	static void setRegistrationId(Context context, String registrationId) {
		preferences(context).edit().putString("regId", registrationId).putBoolean("onServer", false).commit();
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
