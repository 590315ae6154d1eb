package com.melridex.mbsmap;

import android.os.Handler;
import android.os.Message;

class MapHandler extends Handler {
	final MBSIndoorMapView mapView;

	MapHandler(MBSIndoorMapView mapView) {
		this.mapView = mapView;
	}

	public void handleMessage(Message msg) {
		switch (msg.what) {
		// Message 0 redraws the user arrow from locateMode and lays the view out again. Other
		// codes are ignored.
		case 0:
			if (this.mapView.customMapView != null) {
				this.mapView.customMapView.updateUserArrow(true, this.mapView.locateMode);
				this.mapView.customMapView.requestLayout();
			}
		default:
			break;
		}
	}
}
