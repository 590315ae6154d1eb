/*
 * Click handler that opens AdsDetailsActivity for the pending push record, passing its mid and
 * url, and leaves PushActivity open underneath.
 */
package com.melridex.CarAssistant;

import android.content.Intent;
import android.view.View;

/**
 * 更多详情监听器
 */

class PushDetailsClickListener implements View.OnClickListener {
	final PushActivity activity;

	PushDetailsClickListener(PushActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent i = new Intent(activity.getApplicationContext(), AdsDetailsActivity.class);
		// pendingRecord has to be set before this button can be clicked.
		i.putExtra("mid", activity.pendingRecord.getMid());
		i.putExtra("url", activity.pendingRecord.getUrl());
		activity.startActivity(i);
	}
}
