/*
 * Reports the selected item's id to viewHelper through onItemSelected after a touch is released.
 */
package com.melridex.mbsmap;

class TouchReleaseRunnable implements Runnable {
	final MapTouchListener parent;

	TouchReleaseRunnable(MapTouchListener parent) {
		this.parent = parent;
	}

	public void run() {
		MBSIndoorMapView.viewHelper
				.onItemSelected(this.parent.mapView.mapModel.selectedItem.id);
	}
}
