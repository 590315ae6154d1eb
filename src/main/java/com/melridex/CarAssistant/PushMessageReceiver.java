/*
 * Merges push broadcasts that arrive close together into one prompt. Each broadcast adds to the
 * message text, the total size and the update flag, then restarts a 2-second timer. When the timer
 * fires, PushMessageTask opens PushActivity with the merged data and resets these fields.
 */
package com.melridex.CarAssistant;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Timer;

/**
 * Push广播接收者
 */
class PushMessageReceiver extends BroadcastReceiver {
	/**
	 * Sum of the size extras since the last prompt; a missing extra counts as 0.
	 */
	int totalSize = 0;
	String message = null;
	String updateFlag = "0";

	final OutsideActivity activity;

	PushMessageReceiver(OutsideActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (message == null) {
			message = intent.getStringExtra("message");
		} else {
			// At most three lines of text are kept: once there are three, a single "..." line is
			// appended and later messages are dropped.
			String[] lines = message.split("\n");
			if (lines.length < 3) {
				message = message + "\n"
						+ intent.getStringExtra("message");
			} else {
				if (!message.endsWith("..."))
					message = message + "\n...";
			}

		}

		totalSize += intent.getIntExtra("size", 0);

		// Once any broadcast carries update "1", the flag stays "1" until the task resets it.
		if ("1".equals(intent.getStringExtra("update"))) {
			updateFlag = "1";
		}

		if (activity.pushTimer != null
				|| activity.pushTimerTask != null) {
			activity.pushTimer.cancel();
			activity.pushTimerTask.cancel();
		}
		// Replacing the timer on every broadcast debounces them: the task runs only after 2
		// seconds without a new broadcast.
		activity.pushTimer = new Timer();
		activity.pushTimerTask = new PushMessageTask(this);
		activity.pushTimer.schedule(activity.pushTimerTask, 2000);
		Log.i("DiaodaoPushService", "receiver");
	}
}
