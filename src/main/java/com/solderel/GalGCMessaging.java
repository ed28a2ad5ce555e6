/*
 * Bridges GCM registration to native engine callbacks. Each static method calls GCMRegistrar.a and
 * .b on the activity context before reading or changing registration, and returns false or an
 * empty id when no context exists. Register and Unregister record the pending transition in the
 * shared transState, and the service callbacks use it to report the outcome to native code and
 * then reset it to GCM_NULL. The archived id and the synched flag in shared preferences track
 * whether the last reported id still matches the current one.
 */
package com.solderel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

public class GalGCMessaging extends GCMBaseIntentService {

	public GalGCMessaging(String senderId) {
		// Call base class constructor.
		super(senderId);
	}

	/**
	 * Clears the synched flag when the current id differs from the archived one; it never sets the
	 * flag back to true, which only the service callbacks do.
	 */
	public static void CheckIsGoogleSynched() {
		Context context = JupiterActivity.getActivityContext();
		if (context != null) {
			GCMRegistrar.a(context);
			GCMRegistrar.b(context);
			String registrationId = GCMRegistrar.f(context);
			String archivedId = SharedPreferenceBridge
					.GetSharedPrefString(
							"archived_registration_id",
							"");
			if (registrationId.equals(archivedId) == false) {
				SharedPreferenceBridge
						.SetSharedPrefBool(
								"notification_google_synched",
								false);
			}
		}
	}

	public static boolean GetIsRegistered() {
		Context context = JupiterActivity.getActivityContext();
		boolean isRegistered = false;
		if (context != null) {
			GCMRegistrar.a(context);
			GCMRegistrar.b(context);
			isRegistered = GCMRegistrar.g(context);
		}
		return isRegistered;
	}

	public static boolean GetIsRegisteredOnServer() {
		Context context = JupiterActivity.getActivityContext();
		boolean isServerRegistered = false;
		if (context != null) {
			GCMRegistrar.a(context);
			GCMRegistrar.b(context);
			isServerRegistered = GCMRegistrar.i(context);
		}
		return isServerRegistered;
	}

	public static String GetRegistrationId() {
		Context context = JupiterActivity.getActivityContext();
		String registrationId = "";
		if (context != null) {
			GCMRegistrar.a(context);
			GCMRegistrar.b(context);
			registrationId = GCMRegistrar.f(context);
		}
		return registrationId;
	}

	/**
	 * An existing id is reported through RegistrationSucceeded at once and transState is left
	 * unchanged; only a new request sets GCM_REGISTERING, so onError can tell which failure to
	 * report.
	 */
	public static void Register(String senderId) {
		Context context = JupiterActivity.getActivityContext();
		if (context != null) {
			GCMRegistrar.a(context);
			GCMRegistrar.b(context);
			String existingRegId = GCMRegistrar.f(context);
			if (existingRegId.equals("")) {
				transState = GCMTransState.GCM_REGISTERING;
				GCMRegistrar.a(context, senderId);
			} else {
				RegistrationSucceeded(existingRegId);
			}
		}
	}

	public static void Unregister() {
		Context context = JupiterActivity.getActivityContext();
		if (context != null) {
			GCMRegistrar.a(context);
			GCMRegistrar.b(context);
			String existingRegId = GCMRegistrar.f(context);
			if (existingRegId.equals("") == false) {
				transState = GCMTransState.GCM_UNREGISTERING;
				GCMRegistrar.c(context);
			} else {
				UnregistrationSucceeded();
			}
		}
	}

	public enum GCMTransState {
		GCM_NULL, GCM_REGISTERING, GCM_UNREGISTERING
	}

	/**
	 * Shared by the static calls and the service callbacks; it is set before GCMRegistrar is
	 * called, so an error arriving early still maps to the right failure.
	 */
	static public GCMTransState transState = GCMTransState.GCM_NULL;

	private static native void RegistrationSucceeded(String registrationId);

	private static native void RegistrationFailed(String errorMessageClass);

	private static native void UnregistrationSucceeded();

	private static native void UnregistrationFailed(String errorMessageClass);

	// Hook for incoming messages; does nothing by default.
	protected void MessageReceived(Context context, Bundle bundle) {
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		MessageReceived(context, bundle);
	}

	@Override
	protected void onError(Context context, String errorMessage) {
		// An error with no pending transition (GCM_NULL) is dropped without telling native code.
		switch (transState) {
		case GCM_REGISTERING:
			RegistrationFailed(errorMessage);
			transState = GCMTransState.GCM_NULL;
			break;
		case GCM_UNREGISTERING:
			UnregistrationFailed(errorMessage);
			transState = GCMTransState.GCM_NULL;
			break;
		case GCM_NULL:
			break;
		}
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		SharedPreferenceBridge
				.SetSharedPrefString(
						"archived_registration_id",
						registrationId);
		SharedPreferenceBridge.SetSharedPrefBool(
				"notification_google_synched", true);
		RegistrationSucceeded(registrationId);
		transState = GCMTransState.GCM_NULL;
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		SharedPreferenceBridge
				.SetSharedPrefString(
						"archived_registration_id",
						"");
		SharedPreferenceBridge.SetSharedPrefBool(
				"notification_google_synched", true);
		UnregistrationSucceeded();
		transState = GCMTransState.GCM_NULL;
	}
}
