/*
 * Runs numbered messages from timers, binder callbacks and update listeners on the activity's UI
 * thread, where views may be touched. Most cases call back into OutsideActivity; case 6 formats
 * how long ago the car was last located.
 */
package com.melridex.CarAssistant;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.melridex.CarAssistant.util.PrefsHelper;

import java.util.Calendar;

/**
 * Runs on the looper it was built with. Codes: 0 refreshes the panel, 1 collapses the panel, 2 and 3
 * toggle touch, 4, 5 and 7 show toasts, 6 updates the time label.
 */
class OutsideActivityHandler extends Handler {

	final OutsideActivity activity;

	OutsideActivityHandler(OutsideActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			activity.refreshPanel();
			break;
		case 1:
			activity.collapseAndRefreshPanel();
			break;
		case 2:
			// Code 2 hides the bottom container and re-enables touch; code 3 does exactly the
			// opposite.
			activity.touchEnabled = true;
			activity.bottomContainer.setVisibility(View.GONE);
			break;
		case 3:
			activity.touchEnabled = false;
			activity.bottomContainer.setVisibility(View.VISIBLE);
			break;
		case 4:
			Toast.makeText(OutsideActivity.activity, "当前已是最新版",
					Toast.LENGTH_LONG).show();
			break;
		case 5:
			Toast.makeText(OutsideActivity.activity, "连接超时，请稍候重试",
					Toast.LENGTH_LONG).show();
			break;
		case 6:
			if (activity.timeText != null) {
				// With the current time as the default, a missing timestamp reads as 0 minutes
				// ago.
				long locateTimeStamp = PrefsHelper.getLongPref(
						activity.getApplicationContext(), "BeaconServicePerf",
						"lastCarLocateTimeStamp", System.currentTimeMillis());

				long elapsed = System.currentTimeMillis() - locateTimeStamp;
				long minutes = elapsed / 1000 / 60;// 分钟
				// minutes/60/24 is whole days by integer division: 3000 minutes gives 2 days and
				// shows the date, while 1500 minutes gives 1 day.
				if (minutes / 60 / 24 > 1) {
					Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(locateTimeStamp);
					// Calendar months start at 0, hence the +1; the date has no zero padding, for
					// example 3-7.
					int month = calendar.get(Calendar.MONTH) + 1;
					int day = calendar.get(Calendar.DAY_OF_MONTH);
					String date = month + "-" + day;
					activity.timeText.setText(date);
				} else if (minutes / 60 / 24 == 1) {
					activity.timeText.setText("1天前");
				} else if (minutes / 60 > 0) {
					activity.timeText.setText(minutes / 60 + "小时前");
				} else
					activity.timeText.setText(minutes + "分钟前");
			}
			break;
		case 7:
			Toast.makeText(OutsideActivity.activity, "请连接网络后重试",
					Toast.LENGTH_LONG).show();
			break;
		default:
			break;
		}
	}

}
