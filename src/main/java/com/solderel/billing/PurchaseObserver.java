/*
 * Subclasses fill in the four callbacks and are handed to ResponseHandler.register.
 * ResponseHandler queues each callback through post, but calls startBuyPageActivity directly on
 * the thread that got the market's reply.
 */
package com.solderel.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;

/**
 * Receives the market's answers. ResponseHandler runs each callback on the observer's handler, so
 * they all run on the thread that made it.
 */
public abstract class PurchaseObserver {
	private final Activity activity;
	private final Handler handler;

	public PurchaseObserver(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	public abstract void onBillingSupported(boolean supported);

	public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity,
			long purchaseTime, String developerPayload);

	public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode);

	/**
	 * Opens the market's buy page from the activity, so the purchase screen comes back to it.
	 */
	void startBuyPageActivity(PendingIntent pendingIntent) {
		try {
			// Starts the sender from this activity with an empty fill-in intent and no flag
			// changes, so the buy page's result comes back to this activity.
			activity.startIntentSender(pendingIntent.getIntentSender(), new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			String msg = "error starting buy page: " + e;
		}
	}

	void post(Runnable runnable) {
		// Queues the callback on the handler's thread rather than running it on the caller's.
		handler.post(runnable);
	}
}
