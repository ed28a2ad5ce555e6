/*
 * Stand-in for the device's market app and its billing service (billing is not rebuilt). install()
 * makes it the service that the app binds by intent. It says billing is supported, gives a purchase
 * request its buy page and then no payment, and reports no purchases on restore: it answers unpaid.
 * Only a test's or a try's own call pays for an item (pay), answers the buy page otherwise (answer)
 * or changes an order's state (notifyOrder); it then tells the app through broadcasts, as the
 * market does.
 */
package market;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IMarketBillingService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class Market extends IMarketBillingService.Stub {
	public static final int RESULT_OK = 0;
	public static final int RESULT_DEVELOPER_ERROR = 5;

	private final Context context;
	private long nextRequestId = 1;
	private int nextOrder = 1;
	private final Map<Long, String> purchaseRequests = new HashMap<Long, String>();
	private final Map<String, String> payloads = new HashMap<String, String>();
	private final Map<String, String> notifiedOrders = new HashMap<String, String>();
	/** The methods of the requests the app sent, in order. */
	public final List<String> requests = new ArrayList<String>();

	private Market(Context context) {
		this.context = context;
	}

	public static Market install(Application app) {
		Market market = new Market(app);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "com.android.vending.billing.MarketBillingService"), market);
		return market;
	}

	public synchronized Bundle sendBillingRequest(Bundle request) {
		String method = request.getString("BILLING_REQUEST");
		requests.add(method);
		long requestId = nextRequestId++;
		Bundle response = new Bundle();
		response.putInt("RESPONSE_CODE", RESULT_OK);
		response.putLong("REQUEST_ID", requestId);
		if ("REQUEST_PURCHASE".equals(method)) {
			String itemId = request.getString("ITEM_ID");
			purchaseRequests.put(requestId, itemId);
			payloads.put(itemId, request.getString("DEVELOPER_PAYLOAD"));
			Intent buyPage = new Intent("com.android.vending.billing.BUY").putExtra("item", itemId);
			response.putParcelable("PURCHASE_INTENT", PendingIntent.getActivity(context, 0, buyPage, PendingIntent.FLAG_IMMUTABLE));
		} else if ("RESTORE_TRANSACTIONS".equals(method)) {
			sendResponseCode(requestId, RESULT_OK);
		} else if ("GET_PURCHASE_INFORMATION".equals(method)) {
			StringBuilder orders = new StringBuilder();
			for (String notifyId : request.getStringArray("NOTIFY_IDS")) {
				String order = notifiedOrders.get(notifyId);
				if (order != null)
					orders.append(orders.length() == 0 ? "" : ",").append(order);
			}
			// The signed data always has nonce 0, whatever NONCE the request carried, and an empty
			// signature; the market echoes the request's nonce and signs the data.
			send(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED")
					.putExtra("inapp_signed_data", "{\"nonce\":0,\"orders\":[" + orders + "]}")
					.putExtra("inapp_signature", ""));
		} else if ("CONFIRM_NOTIFICATIONS".equals(method)) {
			for (String notifyId : request.getStringArray("NOTIFY_IDS"))
				notifiedOrders.remove(notifyId);
			sendResponseCode(requestId, RESULT_OK);
		} else if (!"CHECK_BILLING_SUPPORTED".equals(method)) {
			response.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
		}
		return response;
	}

	/** The user pays for the item on its buy page. */
	public synchronized void pay(String itemId) {
		answer(itemId, RESULT_OK);
		notifyOrder(itemId, 0);
	}

	/** The buy page of the item answers the request with this response code. */
	public synchronized void answer(String itemId, int responseCode) {
		for (Iterator<Map.Entry<Long, String>> it = purchaseRequests.entrySet().iterator(); it.hasNext();) {
			Map.Entry<Long, String> request = it.next();
			if (request.getValue().equals(itemId)) {
				it.remove();
				sendResponseCode(request.getKey(), responseCode);
				return;
			}
		}
		throw new IllegalStateException("no purchase request for " + itemId);
	}

	/** An order of the item reaches this state (0 purchased, 1 canceled, 2 refunded) and the app is notified. */
	public synchronized void notifyOrder(String itemId, int purchaseState) {
		String notifyId = "notify-" + nextOrder;
		String payload = payloads.get(itemId);
		notifiedOrders.put(notifyId, "{\"notificationId\":\"" + notifyId + "\",\"orderId\":\"order-" + itemId
				+ "\",\"packageName\":\"" + context.getPackageName() + "\",\"productId\":\"" + itemId
				+ "\",\"purchaseTime\":" + System.currentTimeMillis() + ",\"purchaseState\":" + purchaseState
				+ (payload != null ? ",\"developerPayload\":\"" + payload + "\"" : "") + "}");
		nextOrder++;
		send(new Intent("com.android.vending.billing.IN_APP_NOTIFY").putExtra("notification_id", notifyId));
	}

	private void sendResponseCode(long requestId, int responseCode) {
		send(new Intent("com.android.vending.billing.RESPONSE_CODE").putExtra("request_id", requestId)
				.putExtra("response_code", responseCode));
	}

	private void send(Intent intent) {
		context.sendBroadcast(intent.setPackage(context.getPackageName()));
	}
}
