/*
 * Service connection that stores the bound beacon service on OutsideActivity and registers the
 * activity's major-id callback as soon as the binder arrives.
 */
package com.melridex.CarAssistant;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.melridex.service.RemoteServiceStub;

/**
 * 定位服务连接器
 */

class LocateServiceConnection implements ServiceConnection {

	final OutsideActivity activity;

	LocateServiceConnection(OutsideActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {

		// LocateRefreshTask reads this field: while it is non-null and no major is known, the task
		// registers the callback again.
		activity.beaconService = RemoteServiceStub.asInterface(service);

		if (activity.beaconService != null) {
			try {
				activity.beaconService
						.registerMajorIdCallback(activity.beaconCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Nothing is cleared here, so beaconService keeps its last value after a disconnect.
	 */
	@Override
	public void onServiceDisconnected(ComponentName name) {

	}
}
