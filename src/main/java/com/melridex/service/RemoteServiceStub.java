/*
 * Service-side Binder base for the beacon service. A concrete subclass supplies the six
 * operations, and onTransact unpacks each incoming Parcel by transaction code. For each call it
 * checks the descriptor, turns any callback binder into a usable object through that callback
 * type's own asInterface, calls the method and writes a no-exception marker plus any result.
 * Clients enter through asInterface, which returns the local object when it lives in the same
 * process and a RemoteServiceProxy otherwise.
 */
package com.melridex.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteServiceStub extends Binder implements BeaconRemoteService {
  public RemoteServiceStub() {
    // Registering this object under the descriptor lets queryLocalInterface in asInterface find
    // it, so in-process callers skip Parcel marshalling.
    this.attachInterface(this, "com.melridex.service.IRemoteService");
  }

  public static BeaconRemoteService asInterface(IBinder obj) {
    if (obj == null) {
      return null;
    } else {
      // Non-null only when obj is a Binder in this process that attached the same descriptor.
      IInterface iin = obj.queryLocalInterface("com.melridex.service.IRemoteService");
      return (((iin != null) && (iin instanceof BeaconRemoteService)) ? (BeaconRemoteService) iin
          : new RemoteServiceProxy(obj));
    }
  }

  @Override
  public IBinder asBinder() {
    return this;
  }

  @Override
  public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags)
      throws RemoteException {
    // The codes are the ones RemoteServiceProxy sends; any other code falls through to Binder's
    // default handling.
    switch (code) {
      // Answers a descriptor query with the same string that the proxy writes and enforceInterface
      // checks.
      case INTERFACE_TRANSACTION: {
        reply.writeString("com.melridex.service.IRemoteService");
        return true;
      }
      case 1: {
        // enforceInterface throws SecurityException when the caller wrote a different descriptor
        // token, so a mismatched client fails before the method runs.
        data.enforceInterface("com.melridex.service.IRemoteService");
        final boolean _result = this.isRecording();
        reply.writeNoException();
        // The boolean travels as an int, 1 or 0, matching the proxy's nonzero test.
        reply.writeInt(((_result) ? 1 : 0));
        return true;
      }
      case 2: {
        data.enforceInterface("com.melridex.service.IRemoteService");
        final ServiceCallback _arg0;
        _arg0 = ScanResultCallbackStub.asInterface(data.readStrongBinder());
        this.registerScanCallback(_arg0);
        reply.writeNoException();
        return true;
      }
      case 3: {
        data.enforceInterface("com.melridex.service.IRemoteService");
        final ServiceCallback _arg0;
        _arg0 = ScanResultCallbackStub.asInterface(data.readStrongBinder());
        this.unregisterScanCallback(_arg0);
        reply.writeNoException();
        return true;
      }
      case 4: {
        data.enforceInterface("com.melridex.service.IRemoteService");
        final GetMajorIdCallback _arg0;
        _arg0 = GetMajorIdCallbackStub.asInterface(data.readStrongBinder());
        this.registerMajorIdCallback(_arg0);
        reply.writeNoException();
        return true;
      }
      case 5: {
        data.enforceInterface("com.melridex.service.IRemoteService");
        final GetMajorIdCallback _arg0;
        _arg0 = GetMajorIdCallbackStub.asInterface(data.readStrongBinder());
        this.unregisterMajorIdCallback(_arg0);
        reply.writeNoException();
        return true;
      }
      case 6: {
        data.enforceInterface("com.melridex.service.IRemoteService");
        final RecordParkingPositionCallback _arg0;
        _arg0 = RecordParkingPositionCallbackStub.asInterface(data.readStrongBinder());
        this.registerRecordCallback(_arg0);
        reply.writeNoException();
        return true;
      }
    }
    return super.onTransact(code, data, reply, flags);
  }
}
