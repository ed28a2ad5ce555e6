package com.solderel;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Only a completed request or a Facebook error reaches the engine. IO, file and URL failures are
 * printed and nothing is reported.
 */
class LogoutRequestListener implements AsyncFacebookRunner.RequestListener {
	public void onComplete(String response, Object state) {
		String str = "LogoutRequestListener.onComplete : " + response;
		JupiterActivity.EngineFacebookDidLogout();
	}

	public void onIOException(IOException e, Object state) {
		e.getMessage();
		e.printStackTrace();
	}

	public void onFileNotFoundException(FileNotFoundException e, Object state) {
		e.getMessage();
		e.printStackTrace();
	}

	public void onMalformedURLException(MalformedURLException e, Object state) {
		e.getMessage();
		e.printStackTrace();
	}

	public void onFacebookError(FacebookError e, Object state) {
		e.getMessage();
		e.printStackTrace();
		// The engine receives "Logout" as the name of the failed dialog.
		JupiterActivity.EngineFacebookDialogDidFailWithError("Logout");
	}
}
