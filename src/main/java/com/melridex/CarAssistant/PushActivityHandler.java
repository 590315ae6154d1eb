/*
 * Updates PushActivity's message area on its UI thread. Message 0 swaps in the success layout,
 * cancels all notifications and clears showsAction. Message 1 swaps in the failure layout with a
 * retry button. Message 2 advances the progress bar by the Integer in msg.obj and refreshes the
 * percent and size labels.
 */
package com.melridex.CarAssistant;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * PushActivity Handler
 */

class PushActivityHandler extends Handler {

	final PushActivity activity;

	PushActivityHandler(PushActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			// Clearing the container first means only one result view is shown at a time.
			activity.messageContainer.removeAllViews();
			LinearLayout resultView = (LinearLayout) LinearLayout.inflate(
					activity, R.layout.al_success, null);
			activity.messageContainer.addView(resultView);
			Button finishButton = (Button) resultView
					.findViewById(R.id.ads_finish_button);

			finishButton
					.setOnClickListener(new PushFinishClickListener(this));

			NotificationManager manager = (NotificationManager) activity
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// cancelAll removes every notification this app has posted, not just one.
			manager.cancelAll();

			activity.showsAction = false;
			Log.i("handler", "0");
			break;
		case 1:
			activity.messageContainer.removeAllViews();
			LinearLayout errorView = (LinearLayout) LinearLayout.inflate(
					activity, R.layout.al_fail, null);
			activity.messageContainer.addView(errorView);
			// Both result layouts use the id ads_finish_button; here it retries instead of
			// finishing.
			Button retryButton = (Button) errorView
					.findViewById(R.id.ads_finish_button);

			retryButton.setOnClickListener(new PushRetryClickListener(this));

			Log.i("handler", "1");
			break;
		case 2:
			if (activity.progressBar != null) {
				activity.progressBar
						.incrementProgressBy((Integer) msg.obj);
			}
			if (activity.percentText != null) {
				// The multiplication comes before the integer division: 250 of 1000 bytes gives
				// 25. totalSize has to be nonzero by now.
				activity.percentText.setText(String.valueOf(100
						* activity.downloadedBytes / activity.totalSize));
			}

			if (activity.downloadedText != null) {
				// Sizes are shown in thousands of bytes, for example 2500 bytes shows as 2.
				activity.downloadedText.setText(String.valueOf(activity.downloadedBytes
						/ 1000));
			}

			// The total is written only while the label still reads 0, so it is set once per view.
			if (activity.totalText != null
					&& "0".equals(activity.totalText.getText().toString())) {
				activity.totalText.setText(String
						.valueOf(activity.totalSize / 1000));
			}
			Log.i("handler", "2");
			break;
		default:
			break;
		}
	}
}
