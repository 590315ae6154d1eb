/*
 * Calls the map's finishZoom when an animation ends, so the zoom is completed after the refresh
 * animation rather than when it starts; start and repeat are ignored.
 */
package com.melridex.mbsmap;

import android.view.animation.Animation;

class RefreshAnimationListener implements Animation.AnimationListener {
    final ScrollableMapView mapView;

    RefreshAnimationListener(ScrollableMapView mapView){
        this.mapView = mapView;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        mapView.finishZoom();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

}
