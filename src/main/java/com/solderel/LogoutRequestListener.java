package com.solderel;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * A completed request reaches the engine as a logout; a Facebook error and IO, file and URL
 * failures reach it as the failed "Logout" dialog.
 */
class LogoutRequestListener implements AsyncFacebookRunner.RequestListener {
	public void onComplete(String response, Object state) {
		JupiterActivity.EngineFacebookDidLogout();
	}

	public void onIOException(IOException e, Object state) {
		e.printStackTrace();
		JupiterActivity.EngineFacebookDialogDidFailWithError("Logout");
	}

	public void onFileNotFoundException(FileNotFoundException e, Object state) {
		e.printStackTrace();
		JupiterActivity.EngineFacebookDialogDidFailWithError("Logout");
	}

	public void onMalformedURLException(MalformedURLException e, Object state) {
		e.printStackTrace();
		JupiterActivity.EngineFacebookDialogDidFailWithError("Logout");
	}

	public void onFacebookError(FacebookError e, Object state) {
		e.printStackTrace();
		// The engine receives "Logout" as the name of the failed dialog.
		JupiterActivity.EngineFacebookDialogDidFailWithError("Logout");
	}
}
