/*
 * Stand-in for the Facebook SDK's session (obfuscated names as the app calls them). Facebook is a
 * sign-in service, not rebuilt: the session's token and expiry are kept for real, while sign-in,
 * dialogs and Graph requests answer only what a test's or a try's own call gave (signIn,
 * answerDialog, answerRequest), and otherwise as a device where nobody signs in: cancel for
 * sign-in and dialogs, an IOException for requests. Requests made are kept in requests().
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Facebook {
	public static final int AUTHORIZE_ACTIVITY_CODE = 32665;
	private static final long EXTENDED_LIFETIME_MS = 60L * 24 * 3600 * 1000;

	private static Bundle account = null;
	private static final Map<String, Object> dialogAnswers = new HashMap<String, Object>();
	private static final Map<String, String> requestAnswers = new HashMap<String, String>();
	private static final List<String> requests = new ArrayList<String>();

	private final String appId;
	private String accessToken = null;
	private long accessExpires = 0;
	private DialogListener authorizeListener = null;

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	public Facebook(String appId) {
		if (appId == null)
			throw new IllegalArgumentException("You must specify your application ID");
		this.appId = appId;
	}

	/** The account that signs in next: its token and lifetime in seconds (0: never expires); a null token: none. */
	public static synchronized void signIn(String token, long expiresInSeconds) {
		if (token == null) {
			account = null;
			return;
		}
		account = new Bundle();
		account.putString("access_token", token);
		account.putString("expires_in", String.valueOf(expiresInSeconds));
	}

	/** A dialog's answer: a Bundle completes it, a FacebookError or DialogError fails it, null cancels it. */
	public static synchronized void answerDialog(String action, Object answer) {
		dialogAnswers.put(action, answer);
	}

	/** A request's body, by Graph path or, for a REST call, by its query or method. */
	public static synchronized void answerRequest(String pathOrQuery, String body) {
		requestAnswers.put(pathOrQuery, body);
	}

	public static synchronized List<String> requests() {
		return new ArrayList<String>(requests);
	}

	/** Whether the session is valid. */
	public boolean a() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	/** Sets the token. */
	public void a(String token) {
		accessToken = token;
	}

	/** Sets the expiry, in milliseconds since the epoch. */
	public void a(long expires) {
		accessExpires = expires;
	}

	/** Extends a valid token with the Facebook app that signed it in; false when it can't. */
	public boolean a(Context context) {
		synchronized (Facebook.class) {
			if (!a() || account == null || !accessToken.equals(account.getString("access_token")))
				return false;
		}
		if (accessExpires != 0)
			accessExpires = System.currentTimeMillis() + EXTENDED_LIFETIME_MS;
		return true;
	}

	/** The token. */
	public String b() {
		return accessToken;
	}

	/** The expiry. */
	public long c() {
		return accessExpires;
	}

	/**
	 * Signs in through the Facebook app, started for a result that authorizeCallback takes back.
	 * With no account on the device, the sign-in is cancelled at once.
	 */
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		Bundle signedIn;
		synchronized (Facebook.class) {
			signedIn = account;
		}
		if (signedIn == null) {
			listener.onCancel();
			return;
		}
		authorizeListener = listener;
		Intent intent = new Intent("com.facebook.katana.ProxyAuth").putExtras(signedIn).putExtra("client_id", appId);
		if (permissions != null)
			intent.putExtra("scope", android.text.TextUtils.join(",", permissions));
		activity.startActivityForResult(intent, AUTHORIZE_ACTIVITY_CODE);
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		if (requestCode != AUTHORIZE_ACTIVITY_CODE || authorizeListener == null)
			return;
		DialogListener listener = authorizeListener;
		authorizeListener = null;
		if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("access_token") != null) {
			accessToken = data.getStringExtra("access_token");
			// A missing expires_in throws NumberFormatException here; the SDK then leaves the
			// expiry unchanged.
			long expiresIn = Long.parseLong(data.getStringExtra("expires_in"));
			accessExpires = expiresIn == 0 ? 0 : System.currentTimeMillis() + expiresIn * 1000;
			listener.onComplete(data.getExtras());
		} else if (resultCode == Activity.RESULT_CANCELED) {
			listener.onCancel();
		} else {
			listener.onError(new DialogError("sign-in failed: " + resultCode));
		}
	}

	public String request(String graphPath, Bundle params, String httpMethod)
			throws FileNotFoundException, MalformedURLException, IOException {
		String key = graphPath != null ? graphPath
				: params.containsKey("query") ? params.getString("query") : params.getString("method");
		synchronized (Facebook.class) {
			// Neither format nor access_token is added to the parameters here, so requests() lines
			// lack them; the SDK adds format=json and, while the session is valid, the token.
			StringBuilder line = new StringBuilder(httpMethod + " " + key);
			for (String name : params.keySet())
				line.append(' ').append(name).append('=').append(params.get(name));
			requests.add(line.toString());
			String body = requestAnswers.get(key);
			if (body == null)
				throw new IOException("Unable to resolve host \"graph.facebook.com\"");
			return body;
		}
	}

	/** Signs out: the session is dropped, then the server is told. */
	String logout(Context context) throws MalformedURLException, IOException {
		// Here the session is dropped before the request, so it stays dropped if the request
		// throws; the SDK sends auth.expireSession first, with the token, clears cookies, and
		// drops the session only after it returns.
		accessToken = null;
		accessExpires = 0;
		Bundle params = new Bundle();
		params.putString("method", "auth.expireSession");
		return request(null, params, "GET");
	}

	public void dialog(Context context, String action, DialogListener listener) {
		dialog(context, action, new Bundle(), listener);
	}

	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		Object answer;
		synchronized (Facebook.class) {
			answer = dialogAnswers.get(action);
			requests.add("dialog " + action + " " + parameters);
		}
		if (answer instanceof Bundle)
			listener.onComplete((Bundle) answer);
		else if (answer instanceof FacebookError)
			listener.onFacebookError((FacebookError) answer);
		else if (answer instanceof DialogError)
			listener.onError((DialogError) answer);
		else
			listener.onCancel();
	}
}
