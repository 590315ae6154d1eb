/*
 * Touch handling for the popup view, active only while the arrow icon is visible. Down marks the
 * popup pressed and up releases it. Up also posts TouchReleaseRunnable 150 ms later when the
 * selected item has type 1. A move that leaves the inset visible area releases the press. onTouch
 * returns true for every event, even while the icon is hidden.
 */
package com.melridex.mbsmap;

import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

/**
 * Tracks the press state of the popup view while the arrow icon is visible.
 */
class MapTouchListener implements View.OnTouchListener {
	/**
	 * Reused across moves. getLocalVisibleRect overwrites it before each inset, so the 15-pixel
	 * insets never add up.
	 */
	Rect visibleRect;
	final MBSIndoorMapView mapView;

	MapTouchListener(MBSIndoorMapView mapView) {
		this.mapView = mapView;
		this.visibleRect = new Rect();
	}

	public boolean onTouch(View view, MotionEvent event) {
		if (this.mapView.arrowIcon.getVisibility() == View.VISIBLE) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (MBSIndoorMapView.viewHelper != null)
					MBSIndoorMapView.viewHelper.setPressed(true);
				this.mapView.popViewPressed = true;
				break;
			case MotionEvent.ACTION_UP:
				if (MBSIndoorMapView.viewHelper != null)
					MBSIndoorMapView.viewHelper.setPressed(false);
				this.mapView.popViewPressed = false;
				if (MBSIndoorMapView.viewHelper != null
						&& this.mapView.mapModel.selectedItem != null
						&& this.mapView.mapModel.selectedItem.itemType == 1) {
					// A Handler created here posts to the thread that delivers touch events.
					Handler handler = new Handler();
					handler.postDelayed(new TouchReleaseRunnable(this), 150L);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				view.getLocalVisibleRect(this.visibleRect);
				// Uses the last pointer's coordinates when several fingers are down.
				int x = (int) event.getX(event.getPointerCount() - 1);
				int y = (int) event.getY(event.getPointerCount() - 1);
				// shrink the hit area by a 15px margin on each side
				this.visibleRect.top += 15;
				this.visibleRect.bottom -= 15;
				this.visibleRect.left += 15;
				this.visibleRect.right -= 15;
				if (!this.visibleRect.contains(x, y)) {
					if (MBSIndoorMapView.viewHelper != null)
						MBSIndoorMapView.viewHelper.setPressed(false);
					this.mapView.popViewPressed = false;
				}
			}
		}

		return true;
	}
}
