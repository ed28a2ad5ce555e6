/*
 * One static SharedPreferences serves every caller, and each accessor throws NullPointerException
 * until initialize sets it. Both setters use commit, which writes to disk on the calling thread
 * before returning.
 */
package com.solderel;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The engine's preferences, kept in the file named by the activity's getPreferencesName.
 * initialize must run before the accessors.
 */
public class SharedPreferenceBridge {
	private static SharedPreferences preferences = null;

	public static void initialize(Context context, String name) {
		// Private mode keeps the file to this app; calling this again switches every accessor to
		// the newly named file.
		preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static String GetSharedPrefString(final String key, final String defaultValue) {
		return preferences.getString(key, defaultValue);
	}

	public static void SetSharedPrefString(final String key, final String value) {
		preferences.edit().putString(key, value).commit();
	}

	public static void SetSharedPrefBool(final String key, final boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}
}
