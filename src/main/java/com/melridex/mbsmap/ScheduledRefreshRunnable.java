/*
 * Reloads the current floor only if mapView.pendingCount still equals the value captured at
 * construction, so a change in between skips this reload.
 */
package com.melridex.mbsmap;

class ScheduledRefreshRunnable implements Runnable {
	int snapshotVersion;
	final MBSIndoorMapView mapView;

	ScheduledRefreshRunnable(MBSIndoorMapView mapView) {
		this.mapView = mapView;
		this.snapshotVersion = mapView.pendingCount;
	}

	public void run() {
		if (this.snapshotVersion == this.mapView.pendingCount) {
			this.mapView.loadCurrentFloor();
		}
	}
}
