/*
 * Re-adjusts the map's offsets, passing its dragged flag, unless a pinch gesture is in progress,
 * in which case the run does nothing.
 */
package com.melridex.mbsmap;

/**
 * 地图刷新任务
 */
class MapRefreshTask implements Runnable {
    final ScrollableMapView mapView;

    MapRefreshTask(ScrollableMapView mapView){
        this.mapView = mapView;
    }

    @Override
    public void run() {
        if (!mapView.pinching) {
            mapView.adjustOffsets(true, mapView.dragged);
        }
    }

}
