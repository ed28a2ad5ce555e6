/*
 * Only broadcasts with the C2DM receive action reach MessageReceived, which gets the intent's
 * extras; those may be null. Subclasses override MessageReceived to act on them.
 */
package com.solderel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Receives C2DM messages and hands their extras to MessageReceived.
 */
public class GalC2DMessaging extends BroadcastReceiver {
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION_RECEIVE.equals(intent.getAction())) {
			MessageReceived(context, intent.getExtras());
		}
	}

	// Hook for incoming messages; does nothing by default.
	protected void MessageReceived(Context context, Bundle extras) {
	}
}
