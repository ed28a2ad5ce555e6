/*
 * Passes currency-server callbacks to the engine: a delta's f() value, truncated to int, goes to
 * the coins-delta hook, and any error goes to the coin-error hook.
 */
package com.solderel;

import com.a.a.b.a;
import com.a.a.b.b;
import com.a.a.b.d;

class CurrencyServerListener implements d {

	@Override
	public void onSPCurrencyDeltaReceived(b currencyDelta) {
		int deltaValue = (int)currencyDelta.f();
		JupiterActivity.EngineSponsorPayGotCoinsDelta(deltaValue);
	}

	@Override
	public void onSPCurrencyServerError(a error) {
		
		// d() and e() run only for SERVER_RETURNED_ERROR; the engine error hook below runs for
		// every error.
		if (error.c() == a.a_2.SERVER_RETURNED_ERROR) {
		    error.d();
		    error.e();						
		}
		JupiterActivity.EngineSponsorPayRequestCoinError();
	}

}
