package com.melridex.CarAssistant;

import com.melridex.CarAssistant.util.PrefsHelper;

import java.util.Calendar;
import java.util.TimerTask;

/**
 * Runs on the timer's thread every 20 s and shows on the main thread how long ago the car was
 * parked, in the home screen's words: "N分钟前", "N小时前", "1天前", or the month-day.
 */
class InsideTimerTask extends TimerTask {
	final InsideActivity activity;

	InsideTimerTask(InsideActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		long parked = PrefsHelper.getLongPref(activity.getApplicationContext(), "BeaconServicePerf",
				"lastCarLocateTimeStamp", System.currentTimeMillis());
		long minutes = (System.currentTimeMillis() - parked) / 1000 / 60;
		final String label;
		if (minutes / 60 / 24 > 1) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(parked);
			label = (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
		} else if (minutes / 60 / 24 == 1) {
			label = "1天前";
		} else if (minutes / 60 > 0) {
			label = minutes / 60 + "小时前";
		} else {
			label = minutes + "分钟前";
		}
		activity.handler.post(() -> {
			if (activity.timeText != null)
				activity.timeText.setText(label);
		});
	}
}
