/*
 * Turns a Facebook achievements response into a JSON string for the engine. On success it sends
 * {"achievements":[...,-1]}, where each item is the part of an achievement URL after
 * "/achievements/". Every failure path, whether parsing or request, instead sends an empty string
 * through the same engine hook.
 */
package com.solderel;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AchievementsRequestListener implements AsyncFacebookRunner.RequestListener {

	@Override
	public void onComplete(String response, Object state) {
		try {
			JSONObject facebookAchievementsList = new JSONObject();
			JSONArray achievementsArray = new JSONArray();
			
			// Util.parseJson can throw FacebookError for an error payload; that is caught below
			// and reported like a parse failure.
			JSONObject jObject = Util.parseJson(response);
			JSONArray arr = jObject.getJSONArray("data");
			for (int i=0; i < arr.length(); i++) {
				JSONObject obj = arr.getJSONObject(i).getJSONObject("achievement");
				String url = obj.getString("url");
				url = url.substring(url.indexOf("/achievements/")+14, url.length());
				achievementsArray.put(url);
			}

			achievementsArray.put(-1);	// Signals the end of the array.
		    facebookAchievementsList.put("achievements", achievementsArray);
			JupiterActivity.EngineFacebookGotAchievements(facebookAchievementsList.toString());
		} catch (JSONException x) {
			x.printStackTrace();
			JupiterActivity.EngineFacebookGotAchievements("");
		} catch (FacebookError x) {
			x.printStackTrace();
			JupiterActivity.EngineFacebookGotAchievements("");
		}
	}

	@Override
	public void onIOException(IOException e, Object state) {
		e.printStackTrace();
		JupiterActivity.EngineFacebookGotAchievements("");

	}

	@Override
	public void onFileNotFoundException(FileNotFoundException e, Object state) {
		e.printStackTrace();
		JupiterActivity.EngineFacebookGotAchievements("");
	}

	@Override
	public void onMalformedURLException(MalformedURLException e, Object state) {
		e.printStackTrace();
		JupiterActivity.EngineFacebookGotAchievements("");
	}

	@Override
	public void onFacebookError(FacebookError e, Object state) {
		e.printStackTrace();
		JupiterActivity.EngineFacebookGotAchievements("");		
	}

}
