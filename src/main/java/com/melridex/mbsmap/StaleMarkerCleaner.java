/*
 * Removes the back tile layer once the map scale exceeds that layer's base scale by 1.5 or more,
 * for example scale 3 against base 1.5, and clears the reference.
 */
package com.melridex.mbsmap;

class StaleMarkerCleaner implements Runnable {
    final ScrollableMapView mapView;

    StaleMarkerCleaner(ScrollableMapView mapView){
        this.mapView = mapView;
    }

    @Override
    public void run() {
        if (mapView.backTiles != null && mapView.scale - mapView.backTiles.baseScale >= 1.5f) {
            mapView.removeTiles(mapView.backTiles);
            mapView.backTiles = null;
        }
    }

}
