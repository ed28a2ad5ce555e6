/*
 * Relays the reply of an asynchronous Facebook request for non-app-user friends to the engine. A
 * non-null response string is passed on unparsed. A null response and each of the four failure
 * callbacks end in the same error call, and the failures also print a stack trace.
 */
package com.solderel;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

class NonAppUserFriendsRequestListener implements AsyncFacebookRunner.RequestListener {
	@Override
	public void onComplete(String response, Object state) {
		// A null response counts as an error, so the engine never receives null as a friends
		// response.
		if (response != null) {
			JupiterActivity.EngineFacebookGotNonAppUserFriendsResponse(response);
		} else {
			JupiterActivity.EngineFacebookGotNonAppUserFriendsError();
		}
	}

	@Override
	public void onIOException(IOException e, Object state) {
		e.printStackTrace();
		JupiterActivity.EngineFacebookGotNonAppUserFriendsError();
	}

	@Override
	public void onFileNotFoundException(FileNotFoundException e, Object state) {
		e.printStackTrace();
		JupiterActivity.EngineFacebookGotNonAppUserFriendsError();
	}

	@Override
	public void onMalformedURLException(MalformedURLException e, Object state) {
		e.printStackTrace();
		JupiterActivity.EngineFacebookGotNonAppUserFriendsError();		
	}

	@Override
	public void onFacebookError(FacebookError e, Object state) {
		e.printStackTrace();
		JupiterActivity.EngineFacebookGotNonAppUserFriendsError();		
	}
}
