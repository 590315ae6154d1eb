/*
 * Server-side base for the major-ID callback: a subclass implements onGetMajorId and onFailure,
 * and incoming Binder transactions are decoded and dispatched to them. asInterface returns the
 * local object when the binder lives in this process and wraps a remote one in
 * GetMajorIdCallbackProxy otherwise.
 */
package com.melridex.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class GetMajorIdCallbackStub extends Binder implements
		GetMajorIdCallback {

	public GetMajorIdCallbackStub() {
		// Registering under the descriptor lets queryLocalInterface in asInterface find this
		// object for callers in the same process.
		this.attachInterface(this,
				"com.melridex.service.IGetMajorIdCallback");
	}

	/**
	 * Cast an IBinder object into a GetMajorIdCallback interface,
	 * generating a proxy if needed.
	 */
	public static GetMajorIdCallback asInterface(IBinder obj) {
		if ((obj == null)) {
			return null;
		}
		IInterface iIn = obj
				.queryLocalInterface("com.melridex.service.IGetMajorIdCallback");
		if (((iIn != null) && (iIn instanceof GetMajorIdCallback))) {
			return ((GetMajorIdCallback) iIn);
		}
		return new GetMajorIdCallbackProxy(obj);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Binder#onTransact(int, android.os.Parcel,
	 * android.os.Parcel, int)
	 */
	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		switch (code) {
		case INTERFACE_TRANSACTION: {
			// Answers descriptor queries with the same string used when attaching.
			reply.writeString("com.melridex.service.IGetMajorIdCallback");
			return true;
		}
		// onGetMajorId
		case FIRST_CALL_TRANSACTION: {
			// The token written by the proxy is checked before any argument is read; reads must
			// mirror the proxy's write order and types (long here, int for onFailure).
			data.enforceInterface("com.melridex.service.IGetMajorIdCallback");
			long _arg0;
			_arg0 = data.readLong();
			this.onGetMajorId(_arg0);
			reply.writeNoException();
			return true;
		}
		// onFailure
		case FIRST_CALL_TRANSACTION + 1:
			data.enforceInterface("com.melridex.service.IGetMajorIdCallback");
			int _arg0;
			_arg0 = data.readInt();
			onFailure(_arg0);
			reply.writeNoException();
			return true;
		}
		// Codes not handled above fall back to Binder's default handling.
		return super.onTransact(code, data, reply, flags);
	}
}
