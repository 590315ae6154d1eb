/*
 * Appends the next page of ads to the adapter, refreshes the list, then resets the loading label
 * text.
 */
package com.melridex.CarAssistant;

class AdsListUpdateRunnable implements Runnable {
	final AdsListActivity activity;

	AdsListUpdateRunnable(AdsListActivity act) {
		activity = act;
	}

	public void run() {
		activity.adapter.loadMore();
		activity.adapter.notifyDataSetChanged();
		activity.loadingText.setText("查看更多");
	}
}
