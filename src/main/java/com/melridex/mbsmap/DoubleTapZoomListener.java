/*
 * Turns a double tap into a zoom centred on the first touch point, unless the map is refreshing.
 * clampScale with factor 1.5 gives the next zoom, and a result of zero or less means no zoom.
 */
package com.melridex.mbsmap;

import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;

class DoubleTapZoomListener extends GestureDetector.SimpleOnGestureListener {
    final ScrollableMapView mapView;

    DoubleTapZoomListener(ScrollableMapView mapView) {
        super();
        this.mapView = mapView;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (!mapView.refreshing) {
            float nextZoom = mapView.clampScale(1.5f, false);
            if (nextZoom > 0) {
                PointF point = new PointF(e.getX(0), e.getY(0));
                mapView.zoomAt(nextZoom, point);
            }
        }
        return true;
    }

}
