/*
 * Runnable posted when major-id lookup fails; it only recomputes the panel height on the UI
 * thread.
 */
package com.melridex.CarAssistant;

class RefreshRunnable implements Runnable {

	final MajorIdCallbackImpl callback;

	RefreshRunnable(MajorIdCallbackImpl callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		callback.activity.updatePanelHeight();
	}

}
