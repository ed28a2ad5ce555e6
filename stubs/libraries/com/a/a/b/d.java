/*
 * Stand-in for the offer-wall SDK: the listener of the currency server's answers.
 */
package com.a.a.b;

public interface d {
	void onSPCurrencyDeltaReceived(b currencyDelta);

	void onSPCurrencyServerError(a error);
}
