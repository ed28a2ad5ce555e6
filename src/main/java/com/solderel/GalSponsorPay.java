/*
 * init and requestNewCoins pass the activity to c.a, the second with a CurrencyServerListener.
 * displayOfferWall starts the intent from c.b for a result under OFFER_WALL_REQUEST_CODE and only
 * then sets the flag.
 */
package com.solderel;

import com.a.a.b.c;

/**
 * Offer wall and virtual currency. offerWallDisplayed tells onActivityResult that the return is
 * from the offer wall.
 */
class GalSponsorPay {
	static final int OFFER_WALL_REQUEST_CODE = 0x5350;
	private static final String APP_ID = "YOUR_SPONSORPAY_APP_ID";

	private JupiterActivity activity;
	boolean offerWallDisplayed = false;

	GalSponsorPay(JupiterActivity theActivity) {
		activity = theActivity;
	}

	final void init() {
		c.a(activity, APP_ID);
	}

	final void displayOfferWall() {
		activity.startActivityForResult(c.b(activity), OFFER_WALL_REQUEST_CODE);
		offerWallDisplayed = true;
	}

	final void requestNewCoins() {
		c.a(activity, new CurrencyServerListener());
	}
}
