/*
 * Closes the ads list screen when its view is tapped and plays the slide-out-left and
 * slide-out-right transition.
 */
package com.melridex.CarAssistant;

import android.view.View;

class AdsListCloseListener implements View.OnClickListener {
	final AdsListActivity activity;

	AdsListCloseListener(AdsListActivity act) {
		activity = act;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
		activity.overridePendingTransition(R.anim.slide_out_left,
				R.anim.slide_out_right);
	}
}
