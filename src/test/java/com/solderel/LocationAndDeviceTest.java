/*
 * Checks that GalLocationManager passes a network location fix to the engine, and that
 * JupiterActivity's static device queries answer from the system services. Each answer is changed
 * through a Robolectric shadow or a settings value and then read back.
 */
package com.solderel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;

import engine.Engine;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class LocationAndDeviceTest {
	@Test
	public void networkLocationReachesTheEngine() throws Exception {
		JupiterActivity activity = StartGame.launch().get();
		LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// The network provider is enabled before Initialize and RequestLocation. Calls are cleared
		// only after the request, so just the fix is checked.
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		GalLocationManager.Initialize();
		GalLocationManager.RequestLocation();
		Engine.clear();

		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLongitude(-73.5);
		location.setLatitude(45.5);
		location.setTime(1700000000000L);
		// After the looper runs, the engine receives longitude, latitude and the fix time in
		// milliseconds, in that order and unchanged.
		shadowOf(locations).simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Collections.singletonList("EngineLocationAcquired(-73.5, 45.5, 1700000000000)"), Engine.calls());
	}

	@Test
	public void deviceQueriesGiveTheDevicesAnswers() throws Exception {
		JupiterActivity activity = StartGame.launch().get();
		assertTrue(JupiterActivity.IsDeviceOnline());
		// Airplane mode alone makes the device offline. With airplane mode off again, a missing
		// active network also makes it offline, so both conditions are checked.
		Settings.System.putInt(activity.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
		assertFalse(JupiterActivity.IsDeviceOnline());
		Settings.System.putInt(activity.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(JupiterActivity.IsDeviceOnline());

		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(JupiterActivity.CanVibrate());
		// The vibration length is passed through as milliseconds.
		JupiterActivity.Vibrate(300);
		assertEquals(300, shadowOf(vibrator).getMilliseconds());
		shadowOf(vibrator).setHasVibrator(false);
		assertFalse(JupiterActivity.CanVibrate());

		JupiterActivity.SetOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		// By default no game pad is available. getMemoryClass returns the ActivityManager value
		// unchanged.
		assertFalse(JupiterActivity.GetGamePadAvailable());
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryClass(48);
		assertEquals(48, JupiterActivity.getMemoryClass());

		// Pausing stays disabled until resumeGame turns it back on.
		JupiterActivity.DisablePauseExceptions();
		assertFalse(JupiterActivity.isPauseEnabled());
		JupiterActivity.resumeGame();
		assertTrue(JupiterActivity.isPauseEnabled());

		// CloseApplication both finishes the activity and kills its own process.
		JupiterActivity.CloseApplication();
		assertTrue(activity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
