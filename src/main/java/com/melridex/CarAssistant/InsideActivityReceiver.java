/*
 * Broadcast receiver that opens InsideActivity under request code 301 when no activity by that
 * name is running, then sets OutsideActivity.dataRefreshed.
 */
package com.melridex.CarAssistant;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class InsideActivityReceiver extends BroadcastReceiver {

	final OutsideActivity activity;

	InsideActivityReceiver(OutsideActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The running check stops repeated broadcasts from stacking several InsideActivity
		// screens.
		if (!activity.isActivityRunning("InsideActivity")) {
			Intent i = new Intent(OutsideActivity.activity, InsideActivity.class);
			activity.startActivityForResult(i, 301);
			activity.overridePendingTransition(R.anim.anim_in_from_right,
					R.anim.anim_out_from_right);
			activity.dataRefreshed = true;
		}
	}

}
