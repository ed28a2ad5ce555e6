/*
 * Reports the outcome of a Facebook publish dialog to the engine. Completion counts only when the
 * returned bundle has values. An empty bundle, an error or a cancel reports the dialog as not
 * completed, with true passed only for a cancel.
 */
package com.solderel;

import android.os.Bundle;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

class PublishDialogListener implements Facebook.DialogListener {
	public void onComplete(Bundle values) {
		if (!values.isEmpty()) {
			JupiterActivity.EngineFacebookDialogDidComplete();
		} else {
			JupiterActivity.EngineFacebookDialogDidNotComplete(false);
		}		
	}

	public void onFacebookError(FacebookError e) {
		e.printStackTrace();	
		JupiterActivity.EngineFacebookDialogDidNotComplete(false);		
	}

	public void onError(DialogError e) {
		e.printStackTrace();
		JupiterActivity.EngineFacebookDialogDidNotComplete(false);
	}

	public void onCancel() {
		JupiterActivity.EngineFacebookDialogDidNotComplete(true);
	}
}
