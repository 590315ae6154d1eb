package com.melridex.service;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * 
 * 功 能： MajorID/服务器时间的回调接口
 */
public interface GetMajorIdCallback extends IInterface {
	/**
	 * onGetMajorId maps to FIRST_CALL_TRANSACTION and onFailure to the next code. The stub
	 * and proxy both depend on this order.
	 */
	public void onGetMajorId(long majorId) throws RemoteException;

	public void onFailure(int error) throws RemoteException;
}
