/*
 * Plays a bundled raw video in a full-screen video view and wires it up in onCreate. A prepared
 * listener, a completion listener and a touch listener go on the video view. A play button and two
 * finish buttons each get a listener that holds this activity and reads its fields. The cover
 * image gets a shrunk first frame once layout gives it a size. scheduleHide pairs an immediate
 * handler message with a timer task, and onDestroy cancels the pending timer.
 */
package com.melridex.CarAssistant;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melridex.model.FullScreenVideoView;

import java.util.Timer;

/**
 * The intro video (raw splashvideo), shown by the home screen when the app starts. A blurred
 * still of the video covers it until the user plays it; while it plays, a tap shows the seconds
 * left for a moment. The screen closes when the video ends or the user skips it.
 */
public class SplashVideoActivity extends Activity {

	/**
	 * A SplashVideoHandler for this activity; scheduleHide sends it message 0.
	 */
	Handler handler;
	ImageView coverImage;
	/** The cover over the video, hidden once the video plays. */
	View coverView;
	FullScreenVideoView videoView;
	/** The seconds left and the skip button. */
	View bottomPanel;
	TextView subtitleView;
	/**
	 * At most one hide is pending: scheduleHide cancels the old timer before making a new one, and
	 * onDestroy cancels the last.
	 */
	private Timer hideTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_video);
		handler = new SplashVideoHandler(this);
		coverImage = (ImageView) findViewById(R.id.splash_cover_image);
		coverView = findViewById(R.id.splash_cover);
		videoView = (FullScreenVideoView) findViewById(R.id.splash_video);
		bottomPanel = findViewById(R.id.splash_bottom);
		subtitleView = (TextView) findViewById(R.id.splash_countdown);

		// The same resource URI feeds both playback and the frame retriever below.
		Uri video = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.splashvideo);
		videoView.setOnPreparedListener(new SplashVideoPreparedListener(this));
		videoView.setOnCompletionListener(new SplashVideoCompletionListener(this));
		videoView.setOnTouchListener(new SplashVideoTouchListener(this));
		videoView.setVideoURI(video);
		findViewById(R.id.splash_play).setOnClickListener(new SplashPlayClickListener(this));
		findViewById(R.id.splash_cover_skip).setOnClickListener(new SplashClickFinishListener(this));
		findViewById(R.id.splash_skip).setOnClickListener(new SplashClickFinishListener(this));

		// The cover shows the video's first frame, blurred.
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		retriever.setDataSource(this, video);
		// Time 0 asks for the frame at the start; a null frame leaves the cover without a picture.
		Bitmap frame = retriever.getFrameAtTime(0);
		try {
			// A failure on release is only logged, because the frame has already been taken.
			retriever.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (frame != null) {
			// At onCreate the image view has no size yet, so the scaling waits for a pre-draw
			// pass.
			coverImage.getViewTreeObserver().addOnPreDrawListener(new SplashPreDrawListener(this, frame));
		}
	}

	@Override
	protected void onDestroy() {
		if (hideTimer != null) {
			hideTimer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Puts a blurred copy of the bitmap into the view, once the view has its size. Shrunk to an
	 * eighth and stretched back with filtering, the picture comes out blurred.
	 */
	void blurIntoView(Bitmap bitmap, ImageView view) {
		// A zero size means layout has not happened yet, and a drawable already set means the work
		// is done, so repeated pre-draw calls change nothing.
		if (view.getWidth() == 0 || view.getHeight() == 0 || view.getDrawable() != null) {
			return;
		}
		// Example: a 1080 by 1920 view gets a 135 by 240 bitmap; Math.max keeps a view narrower
		// than 8 pixels from giving width 0, which createScaledBitmap rejects.
		view.setImageBitmap(Bitmap.createScaledBitmap(bitmap, Math.max(1, view.getWidth() / 8),
				Math.max(1, view.getHeight() / 8), true));
	}

	/** Shows the seconds left, and hides them again three seconds later. */
	void scheduleHide() {
		// The message goes first, so the countdown shows at once, and the timer only handles the
		// later hide.
		handler.sendEmptyMessage(0);
		if (hideTimer != null) {
			hideTimer.cancel();
		}
		hideTimer = new Timer();
		// SplashHideTimerTask runs 3000 ms later on the Timer's own thread.
		hideTimer.schedule(new SplashHideTimerTask(this), 3000);
	}
}
