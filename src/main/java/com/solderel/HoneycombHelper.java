/*
 * Asks the given Vibrator whether the device can vibrate; the Vibrator must not be null.
 */
package com.solderel;

import android.os.Vibrator;

public class HoneycombHelper {
	static boolean hasVibrator(Vibrator vibrator) {
		return vibrator.hasVibrator();
	}
}
