/*
 * Server-side base for the manual record callback: a subclass implements onRecordSuccess and
 * onRecordFailure, and incoming Binder transactions are decoded and dispatched to them.
 * asInterface returns the local object for a binder in this process and wraps a remote one in
 * RecordParkingPositionCallbackProxy otherwise. The dispatch codes must match those used by the
 * proxy: FIRST_CALL_TRANSACTION for success and the next code for failure.
 */
package com.melridex.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RecordParkingPositionCallbackStub extends Binder
		implements RecordParkingPositionCallback {
	/**
	 * Construct the stub at attach it to the interface.
	 */
	public RecordParkingPositionCallbackStub() {
		// Attaching under the descriptor is what lets queryLocalInterface in asInterface return
		// this object directly.
		this.attachInterface(this,
				"com.melridex.service.IRecordParkingPositionCallback");
	}

	/**
	 * Cast an IBinder object into a RecordParkingPositionCallback interface,
	 * generating a proxy if needed.
	 */
	public static RecordParkingPositionCallback asInterface(IBinder obj) {
		if ((obj == null)) {
			return null;
		}
		IInterface iIn = obj
				.queryLocalInterface("com.melridex.service.IRecordParkingPositionCallback");
		if (((iIn != null) && (iIn instanceof RecordParkingPositionCallback))) {
			return ((RecordParkingPositionCallback) iIn);
		}
		return new RecordParkingPositionCallbackProxy(obj);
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
			reply.writeString("com.melridex.service.IRecordParkingPositionCallback");
			return true;
		}
		// onRecordSuccess
		case FIRST_CALL_TRANSACTION: {
			// onRecordSuccess carries no arguments, so after the token check nothing is read from
			// the Parcel.
			data.enforceInterface("com.melridex.service.IRecordParkingPositionCallback");
			this.onRecordSuccess();
			reply.writeNoException();
			return true;
		}
		// onRecordFailure
		case FIRST_CALL_TRANSACTION + 1:
			// The int read here must match the type the proxy writes for the error code.
			data.enforceInterface("com.melridex.service.IRecordParkingPositionCallback");
			int _arg0;
			_arg0 = data.readInt();
			onRecordFailure(_arg0);
			reply.writeNoException();
			return true;
		}
		// Codes not handled above fall back to Binder's default handling.
		return super.onTransact(code, data, reply, flags);
	}
}
