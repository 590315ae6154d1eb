/*
 * Applies the view changes SplashVideoActivity requests by message: 0 shows the bottom panel with
 * the seconds left, 1 hides that panel, 2 hides the cover view.
 */
package com.melridex.CarAssistant;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class SplashVideoHandler extends Handler {
	final SplashVideoActivity activity;

	SplashVideoHandler(SplashVideoActivity act) {
		activity = act;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 0:
			activity.bottomPanel.setVisibility(View.VISIBLE);
			// Whole seconds left, truncated: a 15000 ms duration at position 3400 gives 11, shown
			// as "11s".
			int remain = (activity.videoView.getDuration() - activity.videoView
					.getCurrentPosition()) / 1000;
			activity.subtitleView.setText(remain + "s");
			break;
		case 1:// 隐藏控件
			activity.bottomPanel.setVisibility(View.INVISIBLE);
			break;
		case 2:// 隐藏视频
			activity.coverView.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}
	}

}
