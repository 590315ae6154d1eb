/*
 * Runnable that opens PushActivity with the bgUpdateSuccess extra set to true, under the shared
 * request code 300.
 */
package com.melridex.CarAssistant;

import android.content.Intent;

class BgUpdateSuccessRunnable implements Runnable {

	final OutsideActivity activity;

	BgUpdateSuccessRunnable(OutsideActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Intent i = new Intent(OutsideActivity.activity, PushActivity.class);
		i.putExtra("bgUpdateSuccess", true);
		activity.startActivityForResult(i, 300);
	}

}
