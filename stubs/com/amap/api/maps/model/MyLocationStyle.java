/*
 * Stand-in for the AMap maps SDK: how the user's position is drawn.
 */
package com.amap.api.maps.model;

public class MyLocationStyle {
    public BitmapDescriptor icon;
    public int strokeColor;
    public float strokeWidth;
    public int radiusFillColor;

    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MyLocationStyle strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public MyLocationStyle strokeWidth(float width) {
        this.strokeWidth = width;
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        this.radiusFillColor = color;
        return this;
    }
}
