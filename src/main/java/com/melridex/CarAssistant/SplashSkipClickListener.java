package com.melridex.CarAssistant;

import android.view.View;

class SplashSkipClickListener implements View.OnClickListener {

	final SplashVideoActivity activity;

	SplashSkipClickListener(SplashVideoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// INVISIBLE keeps the container's layout space while playback starts.
		activity.videoContainer.setVisibility(View.INVISIBLE);
		activity.videoView.start();
	}
}
