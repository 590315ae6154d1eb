/*
 * Forwards a tap to AdsListActivity.startLoading and leaves all loading work to the activity.
 */
package com.melridex.CarAssistant;

import android.view.View;

class AdsListLoadMoreListener implements View.OnClickListener {
	final AdsListActivity activity;

	AdsListLoadMoreListener(AdsListActivity act) {
		activity = act;
	}

	@Override
	public void onClick(View v) {
		activity.startLoading();
	}

}
