/*
 * Turns the reply of an asynchronous Facebook request into a profile picture URL for the engine.
 * It parses a JSON array and sends the "pic_square" string of the first element. A parse failure
 * or any request failure reports an error instead, and both paths carry the userId field.
 */
package com.solderel;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ProfilePicUrlResponseListener implements AsyncFacebookRunner.RequestListener {
	/**
	 * This class never sets it; each engine call passes it as is, so it stays null unless the
	 * creator assigns it.
	 */
	String userId;

	@Override
	public void onComplete(String response, Object state) {
		try {
			// We need to parse out the result string to get the URL of the image
			JSONArray users = new JSONArray(response);
			// An empty array throws JSONException here and ends in the error call.
			JSONObject user = users.getJSONObject(0);
			String picURL = user.getString("pic_square");

			JupiterActivity.EngineFacebookGotProfilePicUrlResponse(userId, picURL);
		} catch (JSONException e) {
			e.printStackTrace();
			JupiterActivity.EngineFacebookGotProfilePicUrlError(userId);
		}
	}

	@Override
	public void onIOException(IOException e, Object state) {
		e.printStackTrace();

		JupiterActivity.EngineFacebookGotProfilePicUrlError(userId);
	}

	@Override
	public void onFileNotFoundException(FileNotFoundException e, Object state) {
		e.printStackTrace();

		JupiterActivity.EngineFacebookGotProfilePicUrlError(userId);
	}

	@Override
	public void onMalformedURLException(MalformedURLException e, Object state) {
		e.printStackTrace();

		JupiterActivity.EngineFacebookGotProfilePicUrlError(userId);
	}

	@Override
	public void onFacebookError(FacebookError e, Object state) {
		e.printStackTrace();

		JupiterActivity.EngineFacebookGotProfilePicUrlError(userId);
	}
}
