/*
 * Server-side base for the scan-result callback: subclasses implement the ServiceCallback methods,
 * and onTransact unpacks codes 1 and 2 into those calls. asInterface returns the local object when
 * the binder lives in the same process and wraps a remote binder in ScanResultCallbackProxy.
 */
package com.melridex.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ScanResultCallbackStub extends Binder implements ServiceCallback {
   public ScanResultCallbackStub() {
      // Registering under the descriptor lets queryLocalInterface return this object, so calls in
      // the same process skip marshalling.
      this.attachInterface(this, "com.melridex.service.IScanResultCallback");
   }

   public static ServiceCallback asInterface(IBinder binder) {
      ServiceCallback callback;
      if(binder == null) {
         // A null binder yields a null callback.
         callback = null;
      } else {
         IInterface local = binder.queryLocalInterface("com.melridex.service.IScanResultCallback");
         // The instanceof check keeps a local interface of another type from being cast; that case
         // falls back to a proxy.
         if(local != null && local instanceof ServiceCallback) {
            callback = (ServiceCallback)local;
         } else {
            callback = new ScanResultCallbackProxy(binder);
         }
      }

      return callback;
   }

   @Override
   public IBinder asBinder() {
      return this;
   }

   @Override
   public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      boolean handled = true;
      switch(code) {
      case 1:
         // Rejects a parcel whose token does not match the descriptor the proxy writes.
         data.enforceInterface("com.melridex.service.IScanResultCallback");
         this.onListChanged(data.createTypedArrayList(BeaconBaseUnit.CREATOR));
         reply.writeNoException();
         break;
      case 2:
         data.enforceInterface("com.melridex.service.IScanResultCallback");
         this.onStateChanged(data.readString(), data.readInt() != 0);
         reply.writeNoException();
         break;
      // Answers the framework's descriptor query.
      case INTERFACE_TRANSACTION:
         reply.writeString("com.melridex.service.IScanResultCallback");
         break;
      default:
         // Codes not handled here go to Binder's default handling.
         handled = super.onTransact(code, data, reply, flags);
      }

      return handled;
   }
}
