/*
 * Holds the action names, extra names and bundle keys that the billing classes share with the
 * market. It also holds the two enums that turn the market's numeric codes into names by ordinal.
 */
package com.solderel.billing;

/**
 * The market billing protocol's names and codes.
 */
public class Consts {
	/** The market's answers, in the order of their numeric codes (RESULT_OK is 0). */
	public enum ResponseCode {
		RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR;

		/**
		 * Maps the market's int to the constant at that ordinal, and any number outside 0 to 6
		 * becomes RESULT_ERROR. For example, 4 gives RESULT_ITEM_UNAVAILABLE and 9 gives
		 * RESULT_ERROR. The constants must stay in this order.
		 */
		public static ResponseCode valueOf(int index) {
			ResponseCode[] values = ResponseCode.values();
			return (index < 0 || index >= values.length) ? RESULT_ERROR : values[index];
		}
	}

	/** An order's state, in the order of its numeric code (PURCHASED is 0). */
	public enum PurchaseState {
		PURCHASED, CANCELED, REFUNDED;

		/**
		 * Out-of-range codes become CANCELED, which PurchaseDatabase does not count as owning, so
		 * an unknown state never adds a product. For example, 2 gives REFUNDED.
		 */
		public static PurchaseState valueOf(int index) {
			PurchaseState[] values = PurchaseState.values();
			return (index < 0 || index >= values.length) ? CANCELED : values[index];
		}
	}

	public static final String MARKET_BILLING_SERVICE_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
	/**
	 * The only package the bind intent may reach.
	 */
	public static final String MARKET_PACKAGE = "com.android.vending";

	// Broadcasts from the market, declared for BillingReceiver in the manifest
	public static final String ACTION_NOTIFY = "com.android.vending.billing.IN_APP_NOTIFY";
	public static final String ACTION_RESPONSE_CODE = "com.android.vending.billing.RESPONSE_CODE";
	public static final String ACTION_PURCHASE_STATE_CHANGED = "com.android.vending.billing.PURCHASE_STATE_CHANGED";

	// Extras of those broadcasts
	public static final String NOTIFICATION_ID = "notification_id";
	public static final String INAPP_SIGNED_DATA = "inapp_signed_data";
	public static final String INAPP_SIGNATURE = "inapp_signature";
	public static final String INAPP_REQUEST_ID = "request_id";
	public static final String INAPP_RESPONSE_CODE = "response_code";

	// Keys of the request and answer bundles
	public static final String BILLING_REQUEST_METHOD = "BILLING_REQUEST";
	public static final String BILLING_REQUEST_API_VERSION = "API_VERSION";
	public static final String BILLING_REQUEST_PACKAGE_NAME = "PACKAGE_NAME";
	public static final String BILLING_REQUEST_ITEM_ID = "ITEM_ID";
	public static final String BILLING_REQUEST_DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";
	public static final String BILLING_REQUEST_NOTIFY_IDS = "NOTIFY_IDS";
	public static final String BILLING_RESPONSE_RESPONSE_CODE = "RESPONSE_CODE";
	public static final String BILLING_RESPONSE_PURCHASE_INTENT = "PURCHASE_INTENT";
	public static final String BILLING_RESPONSE_REQUEST_ID = "REQUEST_ID";
	/**
	 * Returned when no later answer is expected; it is never a key in sentRequests.
	 */
	public static final long BILLING_RESPONSE_INVALID_REQUEST_ID = -1;
}
