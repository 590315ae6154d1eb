/*
 * Runs after a successful record: it resizes the panel, stores isNewBeacon as true, asks the
 * handler for a panel refresh, then opens InsideActivity under request code 301 and sets
 * dataRefreshed.
 */
package com.melridex.CarAssistant;

import android.content.Intent;

import com.melridex.CarAssistant.util.PrefsHelper;

class RecordSuccessRunnable implements Runnable {

	final RecordCallbackImpl callback;

	RecordSuccessRunnable(RecordCallbackImpl callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		callback.activity.updatePanelHeight();
		PrefsHelper.setBooleanPref(callback.activity.getApplicationContext(),
				"BeaconServicePerf", "isNewBeacon", true);
		callback.activity.uiHandler.sendMessage(callback.activity.uiHandler
				.obtainMessage(0, null));
		Intent i = new Intent(OutsideActivity.activity, InsideActivity.class);

		// Unlike InsideActivityReceiver, this launch does not first check whether InsideActivity
		// is already running.
		callback.activity.startActivityForResult(i, 301);
		callback.activity.overridePendingTransition(R.anim.anim_in_from_right,
				R.anim.anim_out_from_right);
		callback.activity.dataRefreshed = true;
	}

}
