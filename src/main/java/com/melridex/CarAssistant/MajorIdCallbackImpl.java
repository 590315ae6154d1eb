package com.melridex.CarAssistant;

import android.util.Log;

import com.melridex.service.GetMajorIdCallbackStub;

/**
 * 获取车辆定位信息回调
 */

class MajorIdCallbackImpl extends GetMajorIdCallbackStub {

	final OutsideActivity activity;

	MajorIdCallbackImpl(OutsideActivity activity) {
		this.activity = activity;
	}

	/**
	 * onGetMajorId delivers the major id. Matching runs on the uiHandler thread, not the binder
	 * thread.
	 */
	@Override
	public void onGetMajorId(long majorId) {

		Log.w("OutsideActivity", "onGetMajorId = " + majorId);
		activity.uiHandler.post(new MajorIdMatchRunnable(this, majorId));
	}

	/**
	 * Treated as failure: clears beaconNearby, posts a panel-height refresh, then sends message 1.
	 */
	@Override
	public void onFailure(int state) {
		Log.w("OutsideActivity", "onFailure");
		activity.beaconNearby = false;
		activity.uiHandler.post(new RefreshRunnable(this));
		activity.uiHandler.sendMessage(activity.uiHandler
				.obtainMessage(1, null));
	}
}
