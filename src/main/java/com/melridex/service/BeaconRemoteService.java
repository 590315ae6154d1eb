/*
 * Declares the Binder-facing API a client uses to ask whether recording is active and to register
 * or unregister callbacks for major-ID results, manual parking records and scan results. Every
 * method may throw RemoteException on a cross-process call.
 */
package com.melridex.service;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * 
 * 功 能： 用来与外面进行交互的Service接口
 */
public interface BeaconRemoteService extends IInterface {

	public boolean isRecording() throws RemoteException;

	/**
	 * 用来注册MajorID/服务器时间的反馈
	 * 
	 * @param callback
	 * @throws RemoteException
	 */
	public void registerMajorIdCallback(GetMajorIdCallback callback)
			throws RemoteException;

	/**
	 * 用于手动记录车位位置
	 */
	public void registerRecordCallback(RecordParkingPositionCallback callback)
			throws RemoteException;

	public void registerScanCallback(ServiceCallback callback)
			throws RemoteException;

	/**
	 * 用来注销MajorID/服务器时间的反馈
	 * 
	 * @param callback
	 * @throws RemoteException
	 */
	public void unregisterMajorIdCallback(GetMajorIdCallback callback)
			throws RemoteException;

	public void unregisterScanCallback(ServiceCallback callback)
			throws RemoteException;
}
