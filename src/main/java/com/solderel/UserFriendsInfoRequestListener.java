/*
 * Sends the friends list from an asynchronous Facebook request to the engine as the raw JSON text
 * plus its element count, and the count is the only reason the response is parsed. On unparsable
 * text or any request failure the engine gets no call at all, so nothing tells it the request has
 * ended.
 */
package com.solderel;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONArray;
import org.json.JSONException;

class UserFriendsInfoRequestListener implements AsyncFacebookRunner.RequestListener {
	public void onComplete(String response, Object state) {
		try {
			JSONArray friends = new JSONArray(response);
			JupiterActivity.EngineFacebookGotFriendsList(response, friends.length());
		} catch (JSONException e) {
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
