/*
 * Stand-in for the AMap maps SDK (a map renderer with its tile servers, which can't be had here):
 * a point in degrees.
 */
package com.amap.api.maps.model;

/**
 * No equals here, unlike AMap's LatLng, which compares by value.
 */
public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
