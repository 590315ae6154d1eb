/*
 * Runnable run on the UI handler that reloads mall data and looks for a mall whose major id equals
 * the received one, storing the result on OutsideActivity.
 */
package com.melridex.CarAssistant;

import com.melridex.service.database.MallRecord;

class MajorIdMatchRunnable implements Runnable {

	final MajorIdCallbackImpl callback;
	final long majorId;

	MajorIdMatchRunnable(MajorIdCallbackImpl callback, long majorId) {
		this.callback = callback;
		this.majorId = majorId;
	}

	@Override
	public void run() {
		callback.activity.loadMapData();

		// Each non-matching mall resets locationMajor to 0 and beaconNearby to false; the first
		// match sets both, resizes the panel, sends message 0 and stops. An empty mallList changes
		// nothing.
		for (MallRecord mall : callback.activity.mallList) {
			// The ids are compared as strings, so majorId 12 matches "12" but not "012".
			if (!mall.getMajorId().equals(String.valueOf(majorId))) {
				callback.activity.locationMajor = 0L;
				callback.activity.beaconNearby = false;
			} else {
				callback.activity.locationMajor = majorId;
				callback.activity.beaconNearby = true;
				callback.activity.updatePanelHeight();
				callback.activity.uiHandler.sendMessage(callback.activity.uiHandler
						.obtainMessage(0, null));
				break;
			}
		}
	}
}
