/*
 * Makes a tap on its view behave like the system back key by calling
 * FeedbackActivity.onBackPressed.
 */
package com.melridex.CarAssistant;

import android.view.View;

class FeedbackBackListener implements View.OnClickListener {
	final FeedbackActivity activity;

	FeedbackBackListener(FeedbackActivity act) {
		activity = act;
	}

	@Override
	public void onClick(View v) {
		activity.onBackPressed();
	}

}
