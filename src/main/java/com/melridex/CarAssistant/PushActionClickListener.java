/*
 * Click handler that calls PushActivity.showOfflineProgress, the same action as the retry button.
 */
package com.melridex.CarAssistant;

import android.view.View;

class PushActionClickListener implements View.OnClickListener {

	final PushActivity activity;

	PushActionClickListener(PushActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.showOfflineProgress();
	}
}
