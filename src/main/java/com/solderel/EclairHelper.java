/*
 * Exposes two Android queries as static calls: multitouch screen support, and the per-app heap
 * limit in megabytes.
 */
package com.solderel;

import android.app.ActivityManager;
import android.content.pm.PackageManager;

public class EclairHelper {
	static boolean hasMultitouchScreen(PackageManager pm) {
		return pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
	}

	static int getMemoryClass(ActivityManager am) {
		return am.getMemoryClass();
	}
}
