package com.melridex.CarAssistant;

import android.view.View;

class MoreParkCloseListener implements View.OnClickListener {
	final MoreParkActivity activity;

	MoreParkCloseListener(MoreParkActivity act) {
		activity = act;
	}

	@Override
	public void onClick(View v) {
		// Goes through onBackPressed, which also sets the screen's exit animation.
		activity.onBackPressed();
	}

}
