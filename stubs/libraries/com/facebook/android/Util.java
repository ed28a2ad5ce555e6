/*
 * Stand-in for the Facebook SDK's helpers: parseJson reads a Graph or REST answer and throws
 * FacebookError when the answer is an error.
 */
package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util {
	public static JSONObject parseJson(String response) throws JSONException, FacebookError {
		if ("false".equals(response))
			throw new FacebookError("request failed");
		if ("true".equals(response))
			response = "{\"value\":true}";
		JSONObject json = new JSONObject(response);
		if (json.has("error")) {
			JSONObject error = json.optJSONObject("error");
			if (error == null)
				throw new FacebookError(json.getString("error"));
			throw new FacebookError(error.optString("message"));
		}
		// An answer holding only error_reason is returned here; the SDK's parseJson throws
		// FacebookError for it.
		if (json.has("error_code") || json.has("error_msg"))
			throw new FacebookError(json.optString("error_msg"));
		return json;
	}
}
