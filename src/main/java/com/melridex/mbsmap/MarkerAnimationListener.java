package com.melridex.mbsmap;

import android.view.View;
import android.view.animation.Animation;

/**
 * 动画监听
 */
class MarkerAnimationListener implements Animation.AnimationListener {
    final ScrollableMapView mapView;
    final View view;

    MarkerAnimationListener(ScrollableMapView mapView,View view){
        this.mapView = mapView;
        this.view = view;
    }


    @Override
    public void onAnimationEnd(Animation animation) {
        // Once the animation ends, a hidden front tile layer is shown and handed to
        // fadeIn.
        if (mapView.frontTiles != null && mapView.frontTiles.getVisibility() != View.VISIBLE) {
            mapView.frontTiles.setVisibility(View.VISIBLE);
            mapView.fadeIn(mapView.frontTiles);
        }
        // Tags the front layer with the current zoom step.
        if (mapView.frontTiles != null && mapView.frontTiles.currentLevel != mapView.zoomCounter) {
            mapView.frontTiles.currentLevel = mapView.zoomCounter;
        }
        // When markers are loaded and this animation was not on the base layer, the tag of a
        // front layer is reset to -1 and the loaded flag cleared.
        if (mapView.markersLoaded && (view != mapView.baseLayer)) {
            if (mapView.frontTiles != null)
                mapView.frontTiles.currentLevel = -1;
            mapView.markersLoaded = false;
        }

        // zoomLocked is set in onAnimationStart and cleared here, so it covers exactly the running
        // animation.
        mapView.zoomLocked = false;
        if (view != null) {
            view.clearAnimation();
        }

        mapView.finishZoom();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        mapView.zoomLocked = true;
    }

}
