/*
 * Client-side Binder proxy: each ServiceCallback call is written into a Parcel after the interface
 * token, sent under code 1 (list) or 2 (state), and any exception the remote side records is
 * rethrown from the reply.
 */
package com.melridex.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

class ScanResultCallbackProxy implements ServiceCallback {
   private IBinder remote;

   ScanResultCallbackProxy(IBinder remote) {
      this.remote = remote;
   }

   @Override
   public IBinder asBinder() {
      return this.remote;
   }

   @Override
   public void onListChanged(List units) throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();

      try {
         data.writeInterfaceToken("com.melridex.service.IScanResultCallback");
         // Writes a count and then each element; the stub reads them back with
         // createTypedArrayList.
         data.writeTypedList(units);
         // Flags 0 make this a blocking two-way call that returns after the remote onTransact
         // finishes.
         this.remote.transact(1, data, reply, 0);
         reply.readException();
      } finally {
         // Runs even if transact or readException throws, so both parcels always go back to the
         // pool.
         reply.recycle();
         data.recycle();
      }

   }

   @Override
   public void onStateChanged(String state, boolean enabled) throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();

      try {
         data.writeInterfaceToken("com.melridex.service.IScanResultCallback");
         data.writeString(state);
         // The boolean travels as 1 or 0; the stub treats any non-zero value as true.
         data.writeInt(enabled ? 1 : 0);
         this.remote.transact(2, data, reply, 0);
         reply.readException();
      } finally {
         reply.recycle();
         data.recycle();
      }

   }
}
