/*
 * Pre-draw hook that blurs the given bitmap into the splash cover image each time the view tree is
 * about to draw.
 */
package com.melridex.CarAssistant;

import android.graphics.Bitmap;
import android.view.ViewTreeObserver;

class SplashPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

	final SplashVideoActivity activity;
	final Bitmap bitmap;

	SplashPreDrawListener(SplashVideoActivity activity, Bitmap bitmap) {
		this.activity = activity;
		this.bitmap = bitmap;
	}

	@Override
	public boolean onPreDraw() {
		activity.blurIntoView(bitmap, activity.coverImage);
		// Returning true lets the draw go ahead; the listener is not removed here, so it runs
		// before every draw pass.
		return true;
	}
}
