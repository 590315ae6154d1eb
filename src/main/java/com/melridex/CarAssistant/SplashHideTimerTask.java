/*
 * Sends message 1 to the activity's handler instead of touching views from the timer thread.
 */
package com.melridex.CarAssistant;

import java.util.TimerTask;

class SplashHideTimerTask extends TimerTask {
	final SplashVideoActivity activity;

	SplashHideTimerTask(SplashVideoActivity act) {
		activity = act;
	}

	@Override
	public void run() {
		activity.handler.sendEmptyMessage(1);
	}

}
