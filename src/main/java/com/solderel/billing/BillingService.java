/*
 * Each request is a BillingRequest subclass whose run sends one Bundle and returns the id the
 * market will answer under. runRequest sends at once when the shared binder is set, or else binds
 * and queues, and onServiceConnected drains that queue. Returned ids wait in sentRequests until
 * checkResponseCode takes them out and calls the request's responseCodeReceived. All shared state
 * is guarded by the lock on BillingService.class.
 */
package com.solderel.billing;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IMarketBillingService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * The app's client of the market's billing service. Requests made before the service is bound wait
 * for the connection. The market answers some requests at once and the rest later, through
 * broadcasts that BillingReceiver hands back here. The connection and the requests waiting for an
 * answer are shared by every instance.
 */
public class BillingService implements ServiceConnection {
	/**
	 * Set only in onServiceConnected and cleared on disconnect, on unbind or on a RemoteException;
	 * null means requests must wait for a bind.
	 */
	private static IMarketBillingService service = null;
	/**
	 * Requests waiting for the bind, run in arrival order.
	 */
	private static final LinkedList<BillingRequest> pendingRequests = new LinkedList<BillingRequest>();
	/**
	 * Requests the market gave an id, keyed by that id; each leaves only when its response-code
	 * broadcast comes.
	 */
	private static final HashMap<Long, BillingRequest> sentRequests = new HashMap<Long, BillingRequest>();

	private Context context = null;

	public BillingService() {
	}

	public void setContext(Context c) {
		context = c;
	}

	abstract class BillingRequest {
		/**
		 * Sends the request now, or binds and sends it once connected. False when the market
		 * can't be reached.
		 */
		final boolean runRequest() {
			// Checking the binder and queueing under one lock means that either this call sees the
			// binder or onServiceConnected later finds the request in the queue.
			synchronized (BillingService.class) {
				if (runIfConnected())
					return true;
				// If the bind fails, for example when the market is missing or refuses, the
				// request is dropped and false is returned.
				if (bindToMarketBillingService()) {
					pendingRequests.add(this);
					return true;
				}
			}
			return false;
		}

		final boolean runIfConnected() {
			if (service == null)
				return false;
			try {
				// Only a real id is kept; CheckBillingSupported and purchases refused at once
				// return the invalid id and are finished.
				long requestId = run();
				if (requestId != Consts.BILLING_RESPONSE_INVALID_REQUEST_ID)
					sentRequests.put(requestId, this);
				return true;
			} catch (RemoteException e) {
				// A dead binder is cleared so that the next runRequest binds again; returning
				// false also stops onServiceConnected from draining further.
				service = null;
				return false;
			}
		}

		final Bundle makeRequestBundle(String method) {
			Bundle request = new Bundle();
			request.putString(Consts.BILLING_REQUEST_METHOD, method);
			request.putInt(Consts.BILLING_REQUEST_API_VERSION, 1);
			request.putString(Consts.BILLING_REQUEST_PACKAGE_NAME, context.getPackageName());
			return request;
		}

		/** Returns the id under which the market answers later, or the invalid id. */
		abstract long run() throws RemoteException;

		void responseCodeReceived(Consts.ResponseCode responseCode) {
		}
	}

	class CheckBillingSupported extends BillingRequest {
		long run() throws RemoteException {
			Bundle response = service.sendBillingRequest(makeRequestBundle("CHECK_BILLING_SUPPORTED"));
			int responseCode = response.getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE);
			ResponseHandler.checkBillingSupportedResponse(responseCode == Consts.ResponseCode.RESULT_OK.ordinal());
			return Consts.BILLING_RESPONSE_INVALID_REQUEST_ID;
		}
	}

	public class RequestPurchase extends BillingRequest {
		public final String productId;
		public final String developerPayload;

		RequestPurchase(String itemId, String payload) {
			productId = itemId;
			developerPayload = payload;
		}

		long run() throws RemoteException {
			Bundle request = makeRequestBundle("REQUEST_PURCHASE");
			request.putString(Consts.BILLING_REQUEST_ITEM_ID, productId);
			if (developerPayload != null)
				request.putString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD, developerPayload);
			Bundle response = service.sendBillingRequest(request);
			PendingIntent pendingIntent = response.getParcelable(Consts.BILLING_RESPONSE_PURCHASE_INTENT);
			// No buy-page intent means the market refused at once, so the code goes straight to
			// the observer and nothing waits for a broadcast.
			if (pendingIntent == null) {
				responseCodeReceived(Consts.ResponseCode.valueOf(response.getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE)));
				return Consts.BILLING_RESPONSE_INVALID_REQUEST_ID;
			}
			// The buy page starts before run returns, so the request enters sentRequests only
			// after the page opens.
			ResponseHandler.buyPageIntentResponse(pendingIntent);
			return response.getLong(Consts.BILLING_RESPONSE_REQUEST_ID, Consts.BILLING_RESPONSE_INVALID_REQUEST_ID);
		}

		@Override
		void responseCodeReceived(Consts.ResponseCode responseCode) {
			ResponseHandler.responseCodeReceived(this, responseCode);
		}
	}

	public class RestoreTransactions extends BillingRequest {
		long run() throws RemoteException {
			Bundle response = service.sendBillingRequest(makeRequestBundle("RESTORE_TRANSACTIONS"));
			return response.getLong(Consts.BILLING_RESPONSE_REQUEST_ID, Consts.BILLING_RESPONSE_INVALID_REQUEST_ID);
		}

		@Override
		void responseCodeReceived(Consts.ResponseCode responseCode) {
			ResponseHandler.responseCodeReceived(this, responseCode);
		}
	}

	/** Asks for the orders behind notifications (GET_PURCHASE_INFORMATION), or confirms them (CONFIRM_NOTIFICATIONS). */
	class NotificationRequest extends BillingRequest {
		final String method;
		final String[] notifyIds;

		NotificationRequest(String requestMethod, String[] ids) {
			method = requestMethod;
			notifyIds = ids;
		}

		long run() throws RemoteException {
			Bundle request = makeRequestBundle(method);
			request.putStringArray(Consts.BILLING_REQUEST_NOTIFY_IDS, notifyIds);
			Bundle response = service.sendBillingRequest(request);
			// These requests keep the base responseCodeReceived, which does nothing, so their
			// later code is only removed from sentRequests.
			return response.getLong(Consts.BILLING_RESPONSE_REQUEST_ID, Consts.BILLING_RESPONSE_INVALID_REQUEST_ID);
		}
	}

	/**
	 * True means sent or queued, not that billing is supported; the answer arrives through the
	 * observer's onBillingSupported.
	 */
	public boolean checkBillingSupported() {
		return new CheckBillingSupported().runRequest();
	}

	public boolean requestPurchase(String productId, String developerPayload) {
		return new RequestPurchase(productId, developerPayload).runRequest();
	}

	public boolean restoreTransactions() {
		return new RestoreTransactions().runRequest();
	}

	/**
	 * Clears the binder for every instance; queued requests stay queued until a later bind
	 * connects.
	 */
	public void unbind() {
		synchronized (BillingService.class) {
			service = null;
		}
		try {
			context.unbindService(this);
		} catch (IllegalArgumentException e) {
			// Not bound
		}
	}

	private boolean bindToMarketBillingService() {
		try {
			// setPackage restricts the intent to the market package, so only that package can
			// answer it.
			Intent intent = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage(Consts.MARKET_PACKAGE);
			return context.bindService(intent, this, Context.BIND_AUTO_CREATE);
		} catch (SecurityException e) {
			return false;
		}
	}

	public void onServiceConnected(ComponentName name, IBinder binder) {
		synchronized (BillingService.class) {
			service = IMarketBillingService.Stub.asInterface(binder);
			// Draining stops at the first request that fails, and the rest stay queued for the
			// next connection.
			while (!pendingRequests.isEmpty()) {
				if (!pendingRequests.removeFirst().runIfConnected())
					break;
			}
		}
	}

	public void onServiceDisconnected(ComponentName name) {
		synchronized (BillingService.class) {
			service = null;
		}
	}

	// The market's later answers, handed on by BillingReceiver

	/** A request's answer, by the id the market gave it. */
	static void checkResponseCode(long requestId, Consts.ResponseCode responseCode) {
		BillingRequest request;
		synchronized (BillingService.class) {
			// Because the entry is removed, a repeated broadcast for the same id finds nothing and
			// is ignored.
			request = sentRequests.remove(requestId);
		}
		if (request != null)
			request.responseCodeReceived(responseCode);
	}

	void getPurchaseInformation(String notifyId) {
		new NotificationRequest("GET_PURCHASE_INFORMATION", new String[] { notifyId }).runRequest();
	}

	/**
	 * Hands each order to ResponseHandler, then confirms the notifications, so the market stops
	 * sending them.
	 */
	void purchaseStateChanged(String signedData) {
		ArrayList<String> notifyIds = new ArrayList<String>();
		try {
			// A missing orders array gives null, which the loop treats as no orders, so nothing is
			// confirmed.
			JSONArray orders = new JSONObject(signedData).optJSONArray("orders");
			for (int i = 0; orders != null && i < orders.length(); i++) {
				JSONObject order = orders.getJSONObject(i);
				// Orders without a notificationId are still recorded but are not confirmed.
				if (order.has("notificationId"))
					notifyIds.add(order.getString("notificationId"));
				// Unknown purchaseState numbers become CANCELED. orderId and developerPayload may
				// be absent, but a missing productId, purchaseState or purchaseTime throws. That
				// skips the later orders and the confirmation, while earlier orders stay recorded.
				ResponseHandler.purchaseResponse(context, Consts.PurchaseState.valueOf(order.getInt("purchaseState")),
						order.getString("productId"), order.optString("orderId", null), order.getLong("purchaseTime"),
						order.optString("developerPayload", null));
			}
		} catch (JSONException e) {
			String msg = "bad purchase data: " + e.getMessage();
			return;
		}
		if (!notifyIds.isEmpty())
			new NotificationRequest("CONFIRM_NOTIFICATIONS", notifyIds.toArray(new String[0])).runRequest();
	}
}
