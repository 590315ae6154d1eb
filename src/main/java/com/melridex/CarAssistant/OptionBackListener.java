package com.melridex.CarAssistant;

import android.view.View;

class OptionBackListener implements View.OnClickListener {
	final OptionActivity activity;

	OptionBackListener(OptionActivity act) {
		activity = act;
	}

	@Override
	public void onClick(View v) {
		// Goes through onBackPressed, which also sets the screen's exit animation.
		activity.onBackPressed();
	}

}
