/*
 * Passes the raw response of an asynchronous Facebook user-info request to the engine unparsed. A
 * null response and every failure callback end without any engine call, and the failures only
 * print a stack trace.
 */
package com.solderel;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

class UserInfoRequestListener implements AsyncFacebookRunner.RequestListener {
	public void onComplete(String response, Object state) {
		if (response != null) {
			JupiterActivity.EngineFacebookGotUserInfos(response);
		}
	}

	public void onIOException(IOException e, Object state) {
		e.printStackTrace();
	}

	public void onFileNotFoundException(FileNotFoundException e, Object state) {
		e.printStackTrace();
	}

	public void onMalformedURLException(MalformedURLException e, Object state) {
		e.printStackTrace();
	}

	public void onFacebookError(FacebookError e, Object state) {
		e.printStackTrace();
	}
}
