/*
 * Forwards the result of a Facebook login dialog to the engine: errors report a failed login with
 * false, and a cancel reports it with true.
 */
package com.solderel;

import android.os.Bundle;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

class LoginDialogListener implements Facebook.DialogListener {
	public void onComplete(Bundle values) {
		// The session is saved first, so it is already stored when the engine reacts to the login.
		GalFacebook.saveSession();
		JupiterActivity.EngineFacebookDidLogin();
	}

	public void onFacebookError(FacebookError e) {
		e.printStackTrace();	
		JupiterActivity.EngineFacebookDidNotLogin(false);		
	}

	public void onError(DialogError e) {
		e.printStackTrace();	
		JupiterActivity.EngineFacebookDidNotLogin(false);
	}

	public void onCancel() {
		JupiterActivity.EngineFacebookDidNotLogin(true);
	}
}
