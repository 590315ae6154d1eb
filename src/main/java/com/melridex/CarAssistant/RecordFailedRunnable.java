package com.melridex.CarAssistant;

import android.content.Intent;

/**
 * Runnable that opens DialogActivity with the recordfailed flag under request code 400, apart from
 * the 300 and 301 codes used elsewhere.
 */
class RecordFailedRunnable implements Runnable {

	final RecordCallbackImpl callback;

	RecordFailedRunnable(RecordCallbackImpl callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		Intent i = new Intent(OutsideActivity.activity, DialogActivity.class);
		i.putExtra("recordfailed", true);
		callback.activity.startActivityForResult(i, 400);
	}

}
