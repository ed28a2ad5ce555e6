/*
 * Stand-in for the Facebook SDK's asynchronous runner: each request runs off the caller's thread
 * and reports to the listener's matching method.
 */
package com.facebook.android;

import android.content.Context;
import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner {
	private final Facebook facebook;

	public interface RequestListener {
		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);

		void onFileNotFoundException(FileNotFoundException e, Object state);

		void onMalformedURLException(MalformedURLException e, Object state);

		void onFacebookError(FacebookError e, Object state);
	}

	private interface Call {
		String run() throws IOException;
	}

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}

	public void logout(final Context context, final RequestListener listener) {
		run(listener, new Call() {
			public String run() throws IOException {
				String response = facebook.logout(context);
				// An empty answer completes here and a JSON error answer fails here; the SDK's
				// runner fails only an empty or "false" answer and completes with any other.
				try {
					Util.parseJson(response);
				} catch (org.json.JSONException e) {
					// A plain answer that is not JSON is still an answer.
				}
				return response;
			}
		});
	}

	public void request(final String graphPath, final RequestListener listener) {
		run(listener, new Call() {
			public String run() throws IOException {
				return facebook.request(graphPath, new Bundle(), "GET");
			}
		});
	}

	public void request(final Bundle parameters, final RequestListener listener) {
		run(listener, new Call() {
			public String run() throws IOException {
				return facebook.request(null, parameters, "GET");
			}
		});
	}

	private void run(final RequestListener listener, final Call call) {
		new Thread() {
			@Override
			public void run() {
				try {
					listener.onComplete(call.run(), null);
				} catch (FileNotFoundException e) {
					listener.onFileNotFoundException(e, null);
				} catch (MalformedURLException e) {
					listener.onMalformedURLException(e, null);
				} catch (IOException e) {
					listener.onIOException(e, null);
				} catch (FacebookError e) {
					listener.onFacebookError(e, null);
				}
			}
		}.start();
	}
}
