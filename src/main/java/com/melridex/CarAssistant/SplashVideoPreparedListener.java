/*
 * The video's dimensions are known once MediaPlayer finishes preparing, so they are then copied
 * into the activity's videoView through setVideoWidth and setVideoHeight.
 */
package com.melridex.CarAssistant;

import android.media.MediaPlayer;

class SplashVideoPreparedListener implements MediaPlayer.OnPreparedListener {
	final SplashVideoActivity activity;

	SplashVideoPreparedListener(SplashVideoActivity act) {
		activity = act;
	}

	public void onPrepared(MediaPlayer mediaplayer) {
		int width = mediaplayer.getVideoWidth();
		int height = mediaplayer.getVideoHeight();
		activity.videoView.setVideoWidth(width);
		activity.videoView.setVideoHeight(height);
	}

}
