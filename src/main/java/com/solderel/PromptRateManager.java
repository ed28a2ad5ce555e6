/*
 * Decides when to ask the player to rate the app and records the answer, keeping all state in the
 * private "PromptRate" shared preferences file. initialize must run first: it stores the context,
 * names and remind mode in static fields and seeds the preferences on first run, and every other
 * method reads the preferences field it sets. The increment methods bump counters, and
 * CanRemindRate compares them with the threshold of the chosen mode. ShowRateDialog's buttons end
 * in YesAction, LaterAction or NoAction, which rewrite the flags and reset both counters.
 */
package com.solderel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PromptRateManager {

	/**
	 * Threshold for the app-launch mode and also the first-run seed value, so a fresh install
	 * passes the launch check at once.
	 */
	private static final int LAUNCHES_FOR_PROMPT = 3;

	private static String appName = null;
	private static String packageName = null;
	private static String versionName = null;
	/**
	 * Used for the dialog, the package manager and startActivity; ShowRateDialog casts it to
	 * Activity, so it must be one for that call.
	 */
	private static Context context = null;
	private static SharedPreferences preferences = null;

	private static final String PREF_FILE_NAME = "PromptRate";
	private static final String PREF_VAL_LAUNCH_COUNT = "LaunchCount";
	private static final String PREF_VAL_REMIND = "CanRemind";
	private static final String PREF_VAL_RATED = "IsRated";
	private static final String PREF_VAL_VERSION = "RatedVersion";
	
	/**
	 * RemindMode_NULL and RemindMode_MAX have no case in CanRemindRate, which then checks only the
	 * remind flag.
	 */
	public enum RemindMode
	{
		RemindMode_NULL,
		RemindMode_APP_LAUNCHES,
		RemindMode_LEVELS_PLAYED,
		RemindMode_MAX
	}
	
	private static RemindMode remindMode = RemindMode.RemindMode_NULL;
	
	/**
	 * Must be called before any other method, because until then preferences is null and each of
	 * them throws a NullPointerException.
	 */
	public static void initialize(Context c, final String _appName, final String _packageName, RemindMode rm) {
		context = c;
		appName = _appName;
		packageName = _packageName;
		remindMode = rm;
		
		/* Cleared first so that a failed lookup leaves no stale version */
		versionName = null;
		try
		{
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e) {
			/* This can happen only if the package name is invalid */
			versionName = null;
		}
		
		/* Retrieve the persisted data */
		preferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		/* First invalid value means all the preferences are uninitialized */
		if (preferences.getInt(PREF_VAL_LAUNCH_COUNT, -1) == -1) {
			SharedPreferences.Editor editor = preferences.edit();
			// Seeding the launch count at 3 and the levels count at 5 meets both thresholds on the
			// first CanRemindRate call after install.
			editor.putInt(PREF_VAL_LAUNCH_COUNT, LAUNCHES_FOR_PROMPT);
			editor.putInt("LevelsPlayedCount", 5);
			editor.putBoolean(PREF_VAL_RATED, false);
			editor.putBoolean(PREF_VAL_REMIND, true);
			// Stores the current version, or null if the lookup failed, before anything is rated;
			// IsVersionRated still returns false because the rated flag is false.
			editor.putString(PREF_VAL_VERSION, versionName);
			editor.commit();
		}
		
		SharedPreferences.Editor editor = preferences.edit();
		editor.commit();
	}
	
	/* This will increment the app launch counter */
	public static void IncrementLaunchCount() {
		// While reminders are off, the counter stays frozen; a missing flag counts as on.
		if (preferences.getBoolean(PREF_VAL_REMIND, true) == false) {
			/* Invalid, user has not requested to be reminded */
		} else {
			int launchCount = preferences.getInt(PREF_VAL_LAUNCH_COUNT, 0);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt(PREF_VAL_LAUNCH_COUNT, ++launchCount);
			editor.commit();
		}
	}

	/* This will increment the levels counter */
	public static void IncrementLevelsPlayedCount() {
		if (preferences.getBoolean(PREF_VAL_REMIND, true) == false) {
			/* Invalid, user has not requested to be reminded */
		} else {
			int levelsPlayedCount = preferences.getInt("LevelsPlayedCount", 0);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt("LevelsPlayedCount", ++levelsPlayedCount);
			editor.commit();
		}
	}
	
	/* Checks if it is ok to display the 'Rate' dialog */
	public static boolean CanRemindRate() {
		boolean result = true;
		boolean canRemind = preferences.getBoolean(PREF_VAL_REMIND, true);
		switch (remindMode)
		{
		case RemindMode_APP_LAUNCHES:
		{
			int launches = preferences.getInt(PREF_VAL_LAUNCH_COUNT, 0);
			// Example: after LaterAction resets the count to 0, three IncrementLaunchCount calls
			// give 3 >= 3, so the prompt is allowed again.
			result = canRemind && (launches >= LAUNCHES_FOR_PROMPT);
		}break;
		case RemindMode_LEVELS_PLAYED:
		{
			int levelsPlayed = preferences.getInt("LevelsPlayedCount", 0);
			// The levels threshold is the literal 5, the same as the first-run seed in initialize.
			result = canRemind && (levelsPlayed >= 5);
		}break;
		default:
		{
			result = (canRemind);
		}break;
		}

		return result;
		
	}
	
	/* Checks if the user has rated the app in the past or not */
	public static boolean IsRated() {
		// A missing flag reads as true (rated), while initialize writes false on first run.
		return preferences.getBoolean(PREF_VAL_RATED, true);
	}
	
	/* Checks if the user has rated this version of the app or not */
	public static boolean IsVersionRated() {
		boolean isRated = preferences.getBoolean(PREF_VAL_RATED, true);
		// Without a known version, only the rated flag counts; otherwise the stored version must
		// also match, so rating under one versionName and running under another gives false.
		if (versionName != null)
		{
			String ratedVersion = preferences.getString(PREF_VAL_VERSION, null);
			/* ratedVersion == null => app has never been rated */
			isRated = isRated && versionName.equals(ratedVersion);
		}
		
		return isRated;
	}
	
	/**
	 * Builds and shows the dialog on the UI thread, so it can be called from any thread; each
	 * button applies its action and then dismisses the dialog.
	 */
	public static void ShowRateDialog() {
		((Activity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {

				final Dialog dialog = new Dialog(context);
				dialog.setTitle("Your Opinion Matters!");

				LinearLayout ll = new LinearLayout(context);
				ll.setOrientation(LinearLayout.VERTICAL);

				TextView tv = new TextView(context);
				tv.setText("Let us know how you liked " + appName + ".\n");
				tv.setWidth(240);
				tv.setPadding(4, 0, 4, 10);
				tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
				ll.addView(tv);

				Button b1 = new Button(context);
				b1.setText("Yes, let's do it!");
				b1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Records the rating and turns reminders off, then opens the store page.
						YesAction(0);
						dialog.dismiss();
					}
				});
				ll.addView(b1);

				Button b2 = new Button(context);
				b2.setText("I will later.");
				b2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						LaterAction();
						dialog.dismiss();
					}
				});
				ll.addView(b2);

				Button b3 = new Button(context);
				b3.setText("I'm good, don't ask me again.");
				b3.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						NoAction();
						dialog.dismiss();
					}
				});
				ll.addView(b3);

				dialog.setContentView(ll);
				dialog.show();
			}
		});	
	}
	
	/**
	 * storeType 1 opens the Amazon web page, and 0 or any other value opens the market: URI. The
	 * preferences are committed before startActivity, so the answer is saved even if no activity
	 * handles the intent.
	 */
	public static void YesAction(int storeType) {
		SharedPreferences.Editor editor = preferences.edit();
		if (editor != null) {
			editor.putBoolean(PREF_VAL_RATED, true);
			editor.putBoolean(PREF_VAL_REMIND, false);
			// All three actions reset both counters, so the thresholds are counted again from 0.
			editor.putInt(PREF_VAL_LAUNCH_COUNT, 0);
			editor.putInt("LevelsPlayedCount", 0);
			editor.putString(PREF_VAL_VERSION, versionName);
			editor.commit();
		}
		
		switch (storeType)
		{
		case 0:
		default: context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))); break;
		case 1: context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + packageName))); break;
		}
	}
	
	/**
	 * Keeps reminders on and resets both counters, so in the launch or levels mode the prompt
	 * returns only after 3 more launches or 5 more levels.
	 */
	public static void LaterAction() {
		SharedPreferences.Editor editor = preferences.edit();
		if (editor != null) {
			editor.putBoolean(PREF_VAL_RATED, false);
			editor.putBoolean(PREF_VAL_REMIND, true);
			editor.putInt(PREF_VAL_LAUNCH_COUNT, 0);
			editor.putInt("LevelsPlayedCount", 0);
			editor.putString(PREF_VAL_VERSION, versionName);
			editor.commit();
		}
	}
	
	/**
	 * Turns reminders off without marking the app rated, so CanRemindRate and IsRated both return
	 * false until another action changes the flags.
	 */
	public static void NoAction() {
		SharedPreferences.Editor editor = preferences.edit();
		if (editor != null) {
			editor.putBoolean(PREF_VAL_RATED, false);
			editor.putBoolean(PREF_VAL_REMIND, false);
			editor.putInt(PREF_VAL_LAUNCH_COUNT, 0);
			editor.putInt("LevelsPlayedCount", 0);
			editor.putString(PREF_VAL_VERSION, versionName);
			editor.commit();
		}
	}
	
	/**
	 * These helpers use the same PromptRate file, so writing a key such as LaunchCount or
	 * CanRemind through them changes the prompt state.
	 */
	public static boolean GetSharedPrefBool(final String key, final boolean defaultValue) {
		return preferences.getBoolean(key, defaultValue);
	}
	
	public static void SetSharedPrefBool(final String key, final boolean value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public static int GetSharedPrefInt(final String key, final int defaultValue) {
		return preferences.getInt(key, defaultValue);
	}
	
	public static void SetSharedPrefInt(final String key, final int value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	public static long GetSharedPrefLong(final String key, final long defaultValue) {
		return preferences.getLong(key, defaultValue);
	}
	
	public static void SetSharedPrefLong(final String key, final long value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(key, value);
		editor.commit();
	}
	
	public static float GetSharedPrefFloat(final String key, final float defaultValue) {
		return preferences.getFloat(key, defaultValue);
	}
	
	public static void SetSharedPrefFloat(final String key, final float value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putFloat(key, value);
		editor.commit();
	}
	
	public static String GetSharedPrefString(final String key, final String defaultValue) {
		return preferences.getString(key, defaultValue);
	}
	
	public static void SetSharedPrefString(final String key, final String value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();
	}
}
