/*
 * Stand-in for the AMap maps SDK: makes camera changes.
 */
package com.amap.api.maps;

public class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate zoomBy(float amount) {
        return new CameraUpdate(amount);
    }
}
