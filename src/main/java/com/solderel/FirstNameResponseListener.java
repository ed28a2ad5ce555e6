/*
 * Handles a Facebook request for a user's first name and reports the outcome to the engine tagged
 * with userId. Success sends the first_name of the response's first element; each failure
 * callback, and any JSON problem, sends the error hook instead.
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

class FirstNameResponseListener implements AsyncFacebookRunner.RequestListener {
	
	/**
	 * Not set here; the caller must assign it before the request, or both engine hooks receive
	 * null.
	 */
	String userId;

	public void onComplete(String response, Object state) {
   		try {
   			// The response must be a JSON array. An empty array or a missing first_name throws
   			// JSONException, which becomes an error report.
   			JSONArray json_response = new JSONArray(response);
   			JSONObject user = json_response.getJSONObject(0);
   			String first_name = user.getString("first_name");
   			JupiterActivity.EngineFacebookGotFirstNameResponse(userId, first_name);
   		} catch(JSONException jse) {
   			jse.printStackTrace();
   			JupiterActivity.EngineFacebookGotFirstNameError(userId);
   		}
	}

	public void onFacebookError(FacebookError fe, Object state) {
	    fe.printStackTrace();
	    JupiterActivity.EngineFacebookGotFirstNameError(userId);
	}

	public void onFileNotFoundException(FileNotFoundException e, Object state) {
	    e.printStackTrace();
	    JupiterActivity.EngineFacebookGotFirstNameError(userId);
	}

	public void onIOException(IOException e, Object state) {
	    e.printStackTrace();
	    JupiterActivity.EngineFacebookGotFirstNameError(userId);
	}

	public void onMalformedURLException(MalformedURLException e, Object state) {
	    e.printStackTrace();
	    JupiterActivity.EngineFacebookGotFirstNameError(userId);
	}
}
