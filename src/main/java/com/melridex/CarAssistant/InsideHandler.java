package com.melridex.CarAssistant;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

/**
 * Runs on the main thread. Message 2: the user is on another floor than the map's; the notice is
 * shown through DialogActivity.
 */
class InsideHandler extends Handler {
	final InsideActivity activity;

	InsideHandler(InsideActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 2) {
			Intent i = new Intent(activity, DialogActivity.class);
			i.putExtra("floorwrong", true);
			activity.startActivity(i);
		}
	}
}
