/*
 * Timer task that closes DialogActivity by calling finish when it fires.
 */
package com.melridex.CarAssistant;

import java.util.TimerTask;

class DialogTimeoutTask extends TimerTask {
	final DialogActivity activity;

	DialogTimeoutTask(DialogActivity act) {
		activity = act;
	}

	@Override
	public void run() {
		activity.finish();
	}

}
