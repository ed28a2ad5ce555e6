/*
 * Binder plumbing for the market's one billing call. Stub receives a transaction in the serving
 * process, unpacks the Bundle, calls sendBillingRequest and writes back the result, and Proxy does
 * the reverse on the client side. Both sides must keep the same layout: the interface token, then
 * an int flag, 1 or 0, saying whether a Bundle follows, then the Bundle. The reply starts with the
 * exception header.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The market's billing service interface, as its AIDL file declares it: every request is a Bundle
 * whose BILLING_REQUEST names the method, and the answer is a Bundle.
 */
public interface IMarketBillingService extends IInterface {
	Bundle sendBillingRequest(Bundle bundle) throws RemoteException;

	abstract class Stub extends Binder implements IMarketBillingService {
		private static final String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";
		static final int TRANSACTION_sendBillingRequest = IBinder.FIRST_CALL_TRANSACTION;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns the object itself when the binder lives in this process and implements the
		 * interface, so calls skip parceling; otherwise it wraps the binder in a Proxy. A null
		 * binder gives null.
		 */
		public static IMarketBillingService asInterface(IBinder binder) {
			if (binder == null)
				return null;
			IInterface local = binder.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IMarketBillingService)
				return (IMarketBillingService) local;
			return new Proxy(binder);
		}

		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			// Codes other than the one billing call go to Binder, which handles the system's own
			// transactions.
			if (code != TRANSACTION_sendBillingRequest)
				return super.onTransact(code, data, reply, flags);
			data.enforceInterface(DESCRIPTOR);
			Bundle request = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
			Bundle result = sendBillingRequest(request);
			reply.writeNoException();
			if (result != null) {
				reply.writeInt(1);
				result.writeToParcel(reply, 0);
			} else {
				reply.writeInt(0);
			}
			return true;
		}

		private static class Proxy implements IMarketBillingService {
			private final IBinder remote;

			Proxy(IBinder binder) {
				remote = binder;
			}

			public IBinder asBinder() {
				return remote;
			}

			public Bundle sendBillingRequest(Bundle bundle) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					if (bundle != null) {
						data.writeInt(1);
						bundle.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					remote.transact(TRANSACTION_sendBillingRequest, data, reply, 0);
					// Throws in this process any exception the serving side wrote into the reply
					// header, before the reply's Bundle flag is read.
					reply.readException();
					return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
