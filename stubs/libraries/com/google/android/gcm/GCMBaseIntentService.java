/*
 * Stand-in for the GCM client library, which no registry serves: the base of the app's push
 * service. It hands the push server's intents to onRegistered, onUnregistered, onError and
 * onMessage, keeping the registration id for GCMRegistrar as the library does.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {
	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	protected GCMBaseIntentService(String senderId) {
		super("GCMIntentService-" + senderId);
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onMessage(Context context, Intent intent);

	@Override
	protected final void onHandleIntent(Intent intent) {
		handleIntent(getApplicationContext(), intent);
	}

	final void handleIntent(Context context, Intent intent) {
		// deleted_messages notices also go to onMessage here; the library sends them to
		// onDeletedMessages.
		if (ACTION_RECEIVE.equals(intent.getAction())) {
			onMessage(context, intent);
		} else if (ACTION_REGISTRATION.equals(intent.getAction())) {
			String registrationId = intent.getStringExtra("registration_id");
			if (registrationId != null) {
				GCMRegistrar.setRegistrationId(context, registrationId);
				onRegistered(context, registrationId);
			} else if (intent.getStringExtra("unregistered") != null) {
				String oldId = GCMRegistrar.f(context);
				GCMRegistrar.setRegistrationId(context, "");
				onUnregistered(context, oldId);
			} else {
				// Every error reaches onError here; the library first offers SERVICE_NOT_AVAILABLE
				// to onRecoverableError and retries with backoff.
				onError(context, intent.getStringExtra("error"));
			}
		}
	}

	/** Runs an intent from the push server through the app's push service, <package>.GCMIntentService. */
	static void deliver(Context context, Intent intent) {
		try {
			Class<?> serviceClass = context.getClassLoader().loadClass(context.getPackageName() + ".GCMIntentService");
			GCMBaseIntentService service = (GCMBaseIntentService) serviceClass.getDeclaredConstructor().newInstance();
			service.handleIntent(context.getApplicationContext(), intent);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("no push service in " + context.getPackageName(), e);
		}
	}
}
