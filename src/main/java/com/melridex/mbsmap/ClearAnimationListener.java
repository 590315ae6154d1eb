/*
 * Animation listener that clears the animation from its view as soon as the animation ends; start
 * and repeat events do nothing.
 */
package com.melridex.mbsmap;

import android.view.View;
import android.view.animation.Animation;

class ClearAnimationListener implements Animation.AnimationListener {
	final ScrollableMapView owner;
	final View view;

	ClearAnimationListener(ScrollableMapView mapView, View view) {
		this.owner = mapView;
		this.view = view;
	}

	public void onAnimationStart(Animation animation) {
	}

	public void onAnimationEnd(Animation animation) {
		this.view.clearAnimation();
	}

	public void onAnimationRepeat(Animation animation) {
	}
}
