package com.melridex.service;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * 
 * 功 能： 手动记录车位结果的回调接口。
 */
public interface RecordParkingPositionCallback extends IInterface {
	/**
	 * 手工记录车位成功了
	 * 
	 * @throws RemoteException
	 */
	public void onRecordSuccess() throws RemoteException;

	/**
	 * 手工记录车位失败了
	 * 
	 * @throws RemoteException
	 */
	public void onRecordFailure(int error) throws RemoteException;
}
