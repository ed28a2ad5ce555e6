/*
 * Tests push registration, incoming push messages and the preference bridge, each test starting
 * the game with StartGame.launch so the activity and its "SpaceShooterBlitz" preference file
 * exist. Register and Unregister only move GalGCMessaging.transState into a pending state. The
 * answer arrives when the main looper is idled, and the outcome then shows up in the engine's
 * recorded callbacks and in the preference file. Posted notifications are read through
 * Robolectric's shadow of the notification manager.
 */
package com.solderel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gcm.GCMServer;
import com.solderel.android.SpaceShooterBlitz.SpaceShooterBlitz;

import engine.Engine;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushAndPreferencesTest {
	/**
	 * Runs every task queued on the main looper, which is where these tests expect server answers
	 * and incoming messages to be handled; assertions made before it still see the pending state.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void registrationIsAnsweredByTheServerAndKeptInPreferences() throws Exception {
		JupiterActivity activity = StartGame.launch().get();
		// Launch itself records calls such as EngineAppGotFocus, so clearing here leaves only the
		// push callbacks in the list checked below.
		Engine.clear();
		GalGCMessaging.Register("sender");
		// The state is still GCM_REGISTERING because nothing has answered until idle() runs.
		assertEquals(GalGCMessaging.GCMTransState.GCM_REGISTERING, GalGCMessaging.transState);
		idle();
		String id = GalGCMessaging.GetRegistrationId();
		assertTrue(id.startsWith("APA91-sender-"));
		assertTrue(GalGCMessaging.GetIsRegistered());
		assertFalse(GalGCMessaging.GetIsRegisteredOnServer());
		// Context.MODE_PRIVATE on the same file name reads exactly what the registration code
		// wrote: the archived id and the sync flag.
		SharedPreferences preferences = activity.getSharedPreferences("SpaceShooterBlitz", Context.MODE_PRIVATE);
		assertEquals(id, preferences.getString("archived_registration_id", null));
		assertTrue(preferences.getBoolean("notification_google_synched", false));
		// A repeat Register while already registered is expected to report the same id again,
		// which is the second RegistrationSucceeded in the list asserted below.
		GalGCMessaging.Register("sender");

		GalGCMessaging.Unregister();
		assertEquals(GalGCMessaging.GCMTransState.GCM_UNREGISTERING, GalGCMessaging.transState);
		idle();
		// A second Unregister after the first has finished is expected to report success again,
		// which gives the fourth entry in the list.
		GalGCMessaging.Unregister();
		assertEquals(Arrays.asList("RegistrationSucceeded(" + id + ")", "RegistrationSucceeded(" + id + ")",
				"UnregistrationSucceeded()", "UnregistrationSucceeded()"), Engine.calls());
		assertFalse(GalGCMessaging.GetIsRegistered());
		// The archived id is expected to be overwritten with an empty string, not removed; a
		// removed key would read as the null default here.
		assertEquals("", preferences.getString("archived_registration_id", null));
	}

	@Test
	public void serverErrorsFailTheRegistrationAndClearTheState() throws Exception {
		StartGame.launch();
		// GCMServer.failNext makes the next exchange fail with the given error code, so the state
		// is expected to drop back to GCM_NULL instead of staying pending.
		GCMServer.failNext("SERVICE_NOT_AVAILABLE");
		GalGCMessaging.Register("sender");
		idle();
		assertEquals(GalGCMessaging.GCMTransState.GCM_NULL, GalGCMessaging.transState);
		// This plain Register succeeds, as the final assertTrue on GetIsRegistered shows, so the
		// armed failure applied to one exchange only.
		GalGCMessaging.Register("sender");
		idle();
		Engine.clear();
		GCMServer.failNext("PHONE_REGISTRATION_ERROR");
		GalGCMessaging.Unregister();
		idle();
		assertEquals(GalGCMessaging.GCMTransState.GCM_NULL, GalGCMessaging.transState);
		assertEquals(Collections.singletonList("UnregistrationFailed(PHONE_REGISTRATION_ERROR)"), Engine.calls());
		// A failed unregistration leaves the device counted as registered.
		assertTrue(GalGCMessaging.GetIsRegistered());
	}

	@Test
	public void googleSyncIsClearedWhenTheIdDiffersFromTheArchivedOne() throws Exception {
		StartGame.launch();
		GalGCMessaging.Register("sender");
		idle();
		// With the archived id equal to the current one, the check keeps the sync flag true.
		GalGCMessaging.CheckIsGoogleSynched();
		// Mode 0 is Context.MODE_PRIVATE, so this is the same file the first test opens.
		SharedPreferences preferences = JupiterActivity.getActivityContext().getSharedPreferences("SpaceShooterBlitz", 0);
		assertTrue(preferences.getBoolean("notification_google_synched", false));
		SharedPreferenceBridge.SetSharedPrefString("archived_registration_id", "an-older-id");
		GalGCMessaging.CheckIsGoogleSynched();
		// The default here is true, so the assertion passes only if false was actually written; a
		// key that had been removed would make it fail.
		assertFalse(preferences.getBoolean("notification_google_synched", true));
	}

	@Test
	public void messagesPostOneNotificationThatOpensTheGameAndRepeatsAreDropped() throws Exception {
		JupiterActivity activity = StartGame.launch().get();
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		ShadowNotificationManager notifications = shadowOf(manager);
		Bundle message = new Bundle();
		message.putString("id", "m1");
		message.putString("shortText", "Your ship is ready");
		// Delivers the bundle as an incoming push message; its "id" field is what later decides
		// whether a message is a repeat.
		GCMServer.sendMessage(activity, message);
		idle();
		// The first message is expected to be posted under notification id 1.
		Notification notification = notifications.getNotification(1);
		assertEquals("Space Shooter Blitz", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Your ship is ready", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// FLAG_AUTO_CANCEL makes Android dismiss the notification when it is tapped.
		assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		assertEquals(SpaceShooterBlitz.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		// Emptying the shadow first means the count of 0 below proves that the repeated message
		// posted nothing.
		manager.cancelAll();
		// The same id "m1" sent again through the C2DM path is dropped, so repeats are recognised
		// across both delivery paths.
		GCMServer.sendC2dmMessage(activity, message);
		idle();
		assertEquals(0, notifications.size());

		// The new id "m2" makes this a new message. It is posted again under id 1, with a
		// different title that the test pins.
		message.putString("id", "m2");
		message.putString("shortText", "New season");
		GCMServer.sendC2dmMessage(activity, message);
		idle();
		assertEquals(1, notifications.size());
		assertEquals("A Space Shooter", notifications.getNotification(1).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
	}

	@Test
	public void preferenceValuesAreKeptAcrossLaunches() throws Exception {
		StartGame.launch();
		SharedPreferenceBridge.SetSharedPrefString("pilot", "Ann");
		SharedPreferenceBridge.SetSharedPrefBool("tutorial_done", true);
		// The second launch builds a fresh activity. Values written before it are read back, and a
		// key that was never written returns the given default ("none").
		StartGame.launch();
		assertEquals("Ann", SharedPreferenceBridge.GetSharedPrefString("pilot", ""));
		assertEquals("none", SharedPreferenceBridge.GetSharedPrefString("missing", "none"));
		// Reading the flag straight from the file shows that the bridge writes to
		// "SpaceShooterBlitz".
		assertTrue(JupiterActivity.getActivityContext().getSharedPreferences("SpaceShooterBlitz", 0).getBoolean("tutorial_done", false));
	}
}
