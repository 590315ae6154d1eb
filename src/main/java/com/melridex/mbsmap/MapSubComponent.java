/*
 * Holds the ScrollableMapView for a DefaultCallback subclass and adds no behaviour of its own.
 */
package com.melridex.mbsmap;

class MapSubComponent extends DefaultCallback {
    final ScrollableMapView mapView;

    MapSubComponent(ScrollableMapView mapView){
        this.mapView = mapView;
    }

}
