/*
 * Builds a new BillingService on the application context for each broadcast, which works because
 * the connection and the waiting requests are static. It then routes by action: signed order data,
 * a notification id, or a request id with its code.
 */
package com.solderel.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes the market's broadcasts, declared for it in the manifest, and hands them to BillingService.
 */
public class BillingReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		BillingService billingService = new BillingService();
		billingService.setContext(context.getApplicationContext());
		if (Consts.ACTION_PURCHASE_STATE_CHANGED.equals(action)) {
			billingService.purchaseStateChanged(intent.getStringExtra(Consts.INAPP_SIGNED_DATA));
		} else if (Consts.ACTION_NOTIFY.equals(action)) {
			billingService.getPurchaseInformation(intent.getStringExtra(Consts.NOTIFICATION_ID));
		} else if (Consts.ACTION_RESPONSE_CODE.equals(action)) {
			// Missing extras give request id -1, which is never stored, and RESULT_ERROR's index
			// as the code, so a broadcast with neither reaches no request.
			BillingService.checkResponseCode(intent.getLongExtra(Consts.INAPP_REQUEST_ID, -1),
					Consts.ResponseCode.valueOf(intent.getIntExtra(Consts.INAPP_RESPONSE_CODE,
							Consts.ResponseCode.RESULT_ERROR.ordinal())));
		}
	}
}
