/*
 * Callback for recording the parking position. Both outcomes first send message 2, which
 * re-enables touch and hides the bottom container, then post the matching success or failure
 * runnable to the UI handler.
 */
package com.melridex.CarAssistant;

import com.melridex.service.RecordParkingPositionCallbackStub;

/**
 * 记录停车位置回调
 */

class RecordCallbackImpl extends RecordParkingPositionCallbackStub {

	final OutsideActivity activity;

	RecordCallbackImpl(OutsideActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRecordSuccess() {
		activity.uiHandler.sendMessage(activity.uiHandler
				.obtainMessage(2, null));
		// The handler queue is first in, first out, so message 2 is handled before this runnable.
		activity.uiHandler.post(new RecordSuccessRunnable(this));
	}

	@Override
	public void onRecordFailure(int errorCode) {
		activity.uiHandler.sendMessage(activity.uiHandler
				.obtainMessage(2, null));
		activity.uiHandler.post(new RecordFailedRunnable(this));
	}

}
