/*
 * Stand-in for the AMap maps SDK: a change of the map's camera (here, of its zoom level).
 */
package com.amap.api.maps;

public class CameraUpdate {
    final float zoomBy;

    CameraUpdate(float zoomBy) {
        this.zoomBy = zoomBy;
    }
}
