package com.melridex.CarAssistant;

import android.view.View;

/**
 * "Car found": forgets the saved car and closes the map.
 */
class InsideCloseListener implements View.OnClickListener {
	final InsideActivity activity;

	InsideCloseListener(InsideActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.resetCarLocateState();
		activity.finish();
		activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_right);
	}
}
