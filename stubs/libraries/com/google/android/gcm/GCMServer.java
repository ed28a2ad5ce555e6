/*
 * Stand-in for the push server, which can't be had here. It issues a registration id on register
 * and takes it back on unregister, answering the app's push service on the main thread as the
 * server does. A test or a try delivers a message (sendMessage, or sendC2dmMessage for the older
 * C2DM receiver) or makes the next registration answer an error (failNext).
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public final class GCMServer {
	private static int issued = 0;
	private static String pendingError = null;

	static synchronized void register(Context context, String senderId) {
		Intent answer = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
		if (!takeError(answer))
			answer.putExtra("registration_id", "APA91-" + senderId + "-" + (++issued));
		answer(context, answer);
	}

	static synchronized void unregister(Context context) {
		Intent answer = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
		if (!takeError(answer))
			answer.putExtra("unregistered", context.getPackageName());
		answer(context, answer);
	}

	public static synchronized void failNext(String error) {
		pendingError = error;
	}

	public static void sendMessage(Context context, Bundle data) {
		answer(context, new Intent(GCMBaseIntentService.ACTION_RECEIVE).putExtras(data));
	}

	public static void sendC2dmMessage(Context context, Bundle data) {
		context.sendBroadcast(new Intent(GCMBaseIntentService.ACTION_RECEIVE)
				.addCategory(context.getPackageName()).setPackage(context.getPackageName()).putExtras(data));
	}

	private static boolean takeError(Intent answer) {
		if (pendingError == null)
			return false;
		answer.putExtra("error", pendingError);
		pendingError = null;
		return true;
	}

	private static void answer(final Context context, final Intent intent) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				// This runs the push service's handlers on the main thread; the library's
				// IntentService runs them on its worker thread.
				GCMBaseIntentService.deliver(context, intent);
			}
		});
	}
}
