/*
 * Runnable that opens PushActivity with the holdon extra set to true, under request code 300.
 */
package com.melridex.CarAssistant;

import android.content.Intent;

class HoldOnPushRunnable implements Runnable {

	final OutsideActivity activity;

	HoldOnPushRunnable(OutsideActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Intent i = new Intent(OutsideActivity.activity, PushActivity.class);
		i.putExtra("holdon", true);
		activity.startActivityForResult(i, 300);
	}

}
