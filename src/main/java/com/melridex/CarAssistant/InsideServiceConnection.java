package com.melridex.CarAssistant;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.melridex.service.RemoteServiceStub;

/**
 * Keeps the beacon service of InsideActivity, which records the car by hand through it.
 */
class InsideServiceConnection implements ServiceConnection {
	final InsideActivity activity;

	InsideServiceConnection(InsideActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		activity.beaconService = RemoteServiceStub.asInterface(service);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		activity.beaconService = null;
	}
}
