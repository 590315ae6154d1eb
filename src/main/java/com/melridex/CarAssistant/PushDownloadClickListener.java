/*
 * Click handler that starts DiaodaoPushService with the download flag set, then closes
 * PushActivity and leaves the work to the service.
 */
package com.melridex.CarAssistant;

import android.content.Intent;
import android.view.View;

class PushDownloadClickListener implements View.OnClickListener {

	final PushActivity activity;

	PushDownloadClickListener(PushActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent serviceIntent = new Intent(activity, DiaodaoPushService.class);
		serviceIntent.putExtra("download", true);
		activity.startService(serviceIntent);
		activity.finish();
	}
}
