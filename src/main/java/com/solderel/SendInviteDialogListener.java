/*
 * Reports a Facebook invite dialog to the engine as a single boolean: true only when the dialog
 * completes with a non-empty bundle. An empty bundle, an error or a cancel all send false, so the
 * engine cannot tell them apart.
 */
package com.solderel;

import android.os.Bundle;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

class SendInviteDialogListener implements Facebook.DialogListener {
	public void onComplete(Bundle values) {

		if (!values.isEmpty()) {
			JupiterActivity.EngineFacebookGotInviteFriendsResponse(true);
		} else {
			JupiterActivity.EngineFacebookGotInviteFriendsResponse(false);
		}
	}

	public void onFacebookError(FacebookError e) {
		e.printStackTrace();	
		JupiterActivity.EngineFacebookGotInviteFriendsResponse(false);
	}

	public void onError(DialogError e) {
		e.printStackTrace();
		JupiterActivity.EngineFacebookGotInviteFriendsResponse(false);
	}

	public void onCancel() {
		JupiterActivity.EngineFacebookGotInviteFriendsResponse(false);
	}
}
