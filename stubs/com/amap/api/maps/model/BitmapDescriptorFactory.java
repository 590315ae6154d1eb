/*
 * Stand-in for the AMap maps SDK: makes map icons from the app's drawables.
 */
package com.amap.api.maps.model;

public class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
