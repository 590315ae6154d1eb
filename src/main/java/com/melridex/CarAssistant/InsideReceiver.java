package com.melridex.CarAssistant;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The beacon service recorded the car again (BEACON_ACTION): the map and details are rebuilt.
 */
class InsideReceiver extends BroadcastReceiver {
	final InsideActivity activity;

	InsideReceiver(InsideActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.refreshMallView();
	}
}
