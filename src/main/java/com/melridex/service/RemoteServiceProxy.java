/*
 * Client-side Binder proxy for the beacon service. Each method writes the interface descriptor
 * into a pooled Parcel, plus a callback's binder where there is one, and sends it to the remote
 * object under a fixed transaction code. It then rethrows any exception the service wrote into the
 * reply. The codes must match the switch in RemoteServiceStub.onTransact: 1 isRecording, 2 and 3
 * register and unregister the scan callback, 4 and 5 the major-id callback, and 6 registers the
 * record callback. Both Parcels are recycled in a finally block, so they go back to the pool even
 * when transact or readException throws.
 */
package com.melridex.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class RemoteServiceProxy implements BeaconRemoteService {
  /**
   * Binder that asInterface wraps when no in-process implementation is found; every call goes
   * through it.
   */
  private IBinder remote;

  RemoteServiceProxy(IBinder remote) {
    this.remote = remote;
  }

  @Override
  public IBinder asBinder() {
    return this.remote;
  }

  @Override
  public void registerMajorIdCallback(GetMajorIdCallback callback) throws RemoteException {
    Parcel _data = Parcel.obtain();
    Parcel _reply = Parcel.obtain();
    try {
      _data.writeInterfaceToken("com.melridex.service.IRemoteService");
      // A null callback is sent as a null binder, which the stub's asInterface turns back into
      // null on the service side.
      _data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
      // Flags 0 make this a blocking two-way call, so the reply is filled in before readException
      // runs.
      remote.transact(4, _data, _reply, 0);
      _reply.readException();
    } finally {
      _reply.recycle();
      _data.recycle();
    }
  }

  @Override
  public void registerRecordCallback(RecordParkingPositionCallback callback) throws RemoteException {
    Parcel _data = Parcel.obtain();
    Parcel _reply = Parcel.obtain();
    try {
      _data.writeInterfaceToken("com.melridex.service.IRemoteService");
      _data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
      remote.transact(6, _data, _reply, 0);
      _reply.readException();
    } finally {
      _reply.recycle();
      _data.recycle();
    }
  }

  @Override
  public void registerScanCallback(ServiceCallback callback) throws RemoteException {
    Parcel _data = Parcel.obtain();
    Parcel _reply = Parcel.obtain();
    try {
      _data.writeInterfaceToken("com.melridex.service.IRemoteService");
      _data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
      remote.transact(2, _data, _reply, 0);
      _reply.readException();
    } finally {
      _reply.recycle();
      _data.recycle();
    }
  }

  @Override
  public boolean isRecording() throws RemoteException {
    Parcel _data = Parcel.obtain();
    Parcel _reply = Parcel.obtain();
    try {
      _data.writeInterfaceToken("com.melridex.service.IRemoteService");
      remote.transact(1, _data, _reply, 0);
      _reply.readException();
      // The stub writes the flag as 1 or 0; any nonzero int reads as true.
      return (0 != _reply.readInt());
    } finally {
      _reply.recycle();
      _data.recycle();
    }
  }

  @Override
  public void unregisterMajorIdCallback(GetMajorIdCallback callback) throws RemoteException {
    Parcel _data = Parcel.obtain();
    Parcel _reply = Parcel.obtain();
    try {
      _data.writeInterfaceToken("com.melridex.service.IRemoteService");
      _data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
      remote.transact(5, _data, _reply, 0);
      _reply.readException();
    } finally {
      _reply.recycle();
      _data.recycle();
    }
  }

  @Override
  public void unregisterScanCallback(ServiceCallback callback) throws RemoteException {
    final Parcel _data = Parcel.obtain();
    final Parcel _reply = Parcel.obtain();
    try {
      _data.writeInterfaceToken("com.melridex.service.IRemoteService");
      _data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
      remote.transact(3, _data, _reply, 0);
      _reply.readException();
    } finally {
      _reply.recycle();
      _data.recycle();
    }
  }
}
