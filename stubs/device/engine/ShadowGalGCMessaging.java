/*
 * Part of the engine stand-in (see Engine): the native methods of GalGCMessaging, recorded in Engine's list.
 */
package engine;

import com.solderel.GalGCMessaging;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIntentService;

/**
 * Extending ShadowIntentService keeps Robolectric's IntentService behaviour for the service beside
 * these recorded native methods.
 */
@Implements(GalGCMessaging.class)
public class ShadowGalGCMessaging extends ShadowIntentService {
	@Implementation
	protected static void RegistrationSucceeded(String registrationId) {
		Engine.record("RegistrationSucceeded", registrationId);
	}

	@Implementation
	protected static void RegistrationFailed(String errorMessageClass) {
		Engine.record("RegistrationFailed", errorMessageClass);
	}

	@Implementation
	protected static void UnregistrationSucceeded() {
		Engine.record("UnregistrationSucceeded");
	}

	@Implementation
	protected static void UnregistrationFailed(String errorMessageClass) {
		Engine.record("UnregistrationFailed", errorMessageClass);
	}
}
