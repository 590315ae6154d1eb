/*
 * Client-side Binder proxy: each callback writes the interface token and any arguments into a
 * Parcel and calls transact on the remote binder. Success uses FIRST_CALL_TRANSACTION, and failure
 * uses the next code with the error int. The receiving side must use the same token, codes and
 * argument order.
 */
package com.melridex.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 
 * 功 能： 手动记录车位结果回调的Binder代理
 */
class RecordParkingPositionCallbackProxy implements RecordParkingPositionCallback {
	private IBinder mRemote;

	RecordParkingPositionCallbackProxy(IBinder remote) {
		mRemote = remote;
	}

	@Override
	public IBinder asBinder() {
		return mRemote;
	}

	@Override
	public void onRecordSuccess() throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("com.melridex.service.IRecordParkingPositionCallback");
			// Flag 0 makes the call synchronous, so it waits for the reply Parcel.
			mRemote.transact(IBinder.FIRST_CALL_TRANSACTION, _data, _reply, 0);
			// Rethrows here any exception that the remote side reported in the reply.
			_reply.readException();
		} finally {
			// Both pooled Parcels are recycled in finally, even when transact throws.
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public void onRecordFailure(int error) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("com.melridex.service.IRecordParkingPositionCallback");
			_data.writeInt(error);
			mRemote.transact(IBinder.FIRST_CALL_TRANSACTION + 1, _data, _reply, 0);
			_reply.readException();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}
}
