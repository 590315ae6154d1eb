package com.melridex.CarAssistant;

import android.view.View;

/**
 * The toolbar's logo goes back, as the back key does.
 */
class InsideBackListener implements View.OnClickListener {
	final InsideActivity activity;

	InsideBackListener(InsideActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onBackPressed();
	}
}
