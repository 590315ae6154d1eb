/*
 * Finishes SplashVideoActivity when MediaPlayer reports that the video has played to its end.
 */
package com.melridex.CarAssistant;

import android.media.MediaPlayer;

class SplashVideoCompletionListener implements MediaPlayer.OnCompletionListener {
	final SplashVideoActivity activity;

	SplashVideoCompletionListener(SplashVideoActivity act) {
		activity = act;
	}

	public void onCompletion(MediaPlayer mp) {
		activity.finish();
	}

}
