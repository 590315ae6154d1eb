/*
 * Click handler for the failure layout's button that starts the progress view again through
 * showOfflineProgress.
 */
package com.melridex.CarAssistant;

import android.view.View;

class PushRetryClickListener implements View.OnClickListener {

	final PushActivityHandler handler;

	PushRetryClickListener(PushActivityHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onClick(View v) {
		handler.activity.showOfflineProgress();
	}

}
