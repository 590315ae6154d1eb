/*
 * Client side of the major-ID callback. Each method writes the interface token and its argument
 * into a pooled Parcel and sends it through the remote IBinder with the code the stub expects. It
 * then rethrows any exception the remote side reported, and recycles both Parcels in finally even
 * when transact throws.
 */
package com.melridex.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 
 * 功 能： 使用Binder方式完成回调的stub代理
 */
class GetMajorIdCallbackProxy implements GetMajorIdCallback {
	private IBinder mRemote;

	GetMajorIdCallbackProxy(IBinder remote) {
		mRemote = remote;
	}

	@Override
	public IBinder asBinder() {
		return mRemote;
	}

	@Override
	public void onGetMajorId(long majorId) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			// The token must equal the descriptor the stub enforces, or the stub's
			// enforceInterface rejects the call.
			_data.writeInterfaceToken("com.melridex.service.IGetMajorIdCallback");
			_data.writeLong(majorId);
			mRemote.transact(IBinder.FIRST_CALL_TRANSACTION,
					_data, _reply, 0);
			_reply.readException();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public void onFailure(int error) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("com.melridex.service.IGetMajorIdCallback");
			_data.writeInt(error);
			// FIRST_CALL_TRANSACTION + 1 selects onFailure in the stub's switch.
			mRemote.transact(
					IBinder.FIRST_CALL_TRANSACTION + 1, _data,
					_reply, 0);
			_reply.readException();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}
}
