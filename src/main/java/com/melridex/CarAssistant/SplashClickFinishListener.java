/*
 * Finishes SplashVideoActivity as soon as the view it is set on is clicked.
 */
package com.melridex.CarAssistant;

import android.view.View;

class SplashClickFinishListener implements View.OnClickListener {
	final SplashVideoActivity activity;

	SplashClickFinishListener(SplashVideoActivity act) {
		activity = act;
	}

	public void onClick(View v) {
		activity.finish();
	}

}
