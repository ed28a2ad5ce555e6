/*
 * Reads the "name" field from the reply of an asynchronous Facebook request and hands it to the
 * engine as the username.
 */
package com.solderel;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

class UserNameRequestListener implements AsyncFacebookRunner.RequestListener {
	public void onComplete(String response, Object state) {
		try {
			// Util.parseJson can throw FacebookError, which is caught here along with JSON
			// failures such as a missing "name". In each of these cases, as in the failure
			// callbacks below, the engine gets no call.
			JSONObject json = Util.parseJson(response);
			String username = json.getString("name");

			JupiterActivity.EngineFacebookSetUsername(username);
		} catch (JSONException e) {
		} catch (FacebookError e) {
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
