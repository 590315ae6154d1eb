/*
 * Timer task that re-registers the major-id callback while no location major is known and the
 * beacon service is bound, then asks the UI handler to refresh the time label with message 6.
 */
package com.melridex.CarAssistant;

import android.os.RemoteException;

import java.util.TimerTask;

class LocateRefreshTask extends TimerTask {

	final OutsideActivity activity;

	LocateRefreshTask(OutsideActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.locationMajor == 0 && activity.beaconService != null) {
			try {
				activity.beaconService
						.registerMajorIdCallback(activity.beaconCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		// A TimerTask runs off the main thread, so the label is updated through the handler and
		// never from this thread.
		if (activity.uiHandler != null && activity.timeText != null) {
			activity.uiHandler.sendMessage(activity.uiHandler
					.obtainMessage(6, null));
		}
	}

}
