/*
 * Every method is static and synchronized on the class, so register, unregister and delivery never
 * interleave. Each delivery reads the observer once into a local and posts a Runnable that uses
 * that copy, so a later unregister does not stop a callback already posted.
 */
package com.solderel.billing;

import android.app.PendingIntent;
import android.content.Context;

/**
 * Hands the market's answers to the one registered observer. Answers that come while none is
 * registered are dropped, except purchase state changes, which are still written to the
 * PurchaseDatabase.
 */
public class ResponseHandler {
	private static PurchaseObserver observer = null;

	public static synchronized void register(PurchaseObserver purchaseObserver) {
		observer = purchaseObserver;
	}

	public static synchronized void unregister() {
		observer = null;
	}

	static synchronized void checkBillingSupportedResponse(final boolean supported) {
		final PurchaseObserver current = observer;
		if (current != null) {
			current.post(new Runnable() {
				public void run() {
					current.onBillingSupported(supported);
				}
			});
		}
	}

	/**
	 * Called directly, not posted, so the buy page starts on the thread that got the market's
	 * reply.
	 */
	static synchronized void buyPageIntentResponse(PendingIntent pendingIntent) {
		if (observer != null)
			observer.startBuyPageActivity(pendingIntent);
	}

	static synchronized void responseCodeReceived(final BillingService.RequestPurchase request,
			final Consts.ResponseCode responseCode) {
		final PurchaseObserver current = observer;
		if (current != null) {
			current.post(new Runnable() {
				public void run() {
					current.onRequestPurchaseResponse(request, responseCode);
				}
			});
		}
	}

	static synchronized void responseCodeReceived(final BillingService.RestoreTransactions request,
			final Consts.ResponseCode responseCode) {
		final PurchaseObserver current = observer;
		if (current != null) {
			current.post(new Runnable() {
				public void run() {
					current.onRestoreTransactionsResponse(request, responseCode);
				}
			});
		}
	}

	/**
	 * Writes the order to the database, then tells the observer with the product's new quantity.
	 */
	static synchronized void purchaseResponse(Context context, final Consts.PurchaseState purchaseState,
			final String productId, String orderId, final long purchaseTime, final String developerPayload) {
		// The database is opened and closed once per order inside the class lock, so two orders
		// are always written one at a time.
		PurchaseDatabase db = new PurchaseDatabase(context);
		final int quantity;
		try {
			// If updatePurchase throws, the database is still closed and the observer hears
			// nothing.
			quantity = db.updatePurchase(orderId, productId, purchaseState, purchaseTime, developerPayload);
		} finally {
			db.close();
		}
		final PurchaseObserver current = observer;
		if (current != null) {
			current.post(new Runnable() {
				public void run() {
					current.onPurchaseStateChange(purchaseState, productId, quantity, purchaseTime, developerPayload);
				}
			});
		}
	}
}
