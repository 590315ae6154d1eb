/*
 * Play button handler: hides the cover of the activity it was given, then starts that activity's
 * video view.
 */
package com.melridex.CarAssistant;

import android.view.View;

class SplashPlayClickListener implements View.OnClickListener {

	final SplashVideoActivity activity;

	SplashPlayClickListener(SplashVideoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// INVISIBLE keeps the container's layout space while playback starts.
		activity.coverView.setVisibility(View.INVISIBLE);
		activity.videoView.start();
	}
}
