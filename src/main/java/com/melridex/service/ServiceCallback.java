/*
 * Binder callback through which a client receives list updates and a state string paired with the
 * recording flag.
 */
package com.melridex.service;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface ServiceCallback extends IInterface {
  void onListChanged(List list) throws RemoteException;
  void onStateChanged(String state, boolean isRecording) throws RemoteException;
}
