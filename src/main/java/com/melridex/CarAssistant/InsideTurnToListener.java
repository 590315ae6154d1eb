package com.melridex.CarAssistant;

import android.view.View;

/**
 * Turns back to the map: the details panel closes.
 */
class InsideTurnToListener implements View.OnClickListener {
	final InsideActivity activity;

	InsideTurnToListener(InsideActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.slidingPanel.collapsePanel();
	}
}
