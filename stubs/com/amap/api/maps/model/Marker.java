/*
 * Stand-in for the AMap maps SDK: a marker on the map; its info window is shown by the map view.
 */
package com.amap.api.maps.model;

public class Marker {
    /** Shows a marker's info window: the map view that holds the marker. */
    public interface Host {
        void showInfoWindow(Marker marker);
    }

    /**
     * Fixed once made: this stub has no setters or remove(), which AMap's Marker has.
     */
    private final Host host;
    private final BitmapDescriptor icon;
    private final LatLng position;
    private final String title;

    public Marker(Host host, MarkerOptions options) {
        this.host = host;
        this.icon = options.icon;
        this.position = options.position;
        this.title = options.title;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void showInfoWindow() {
        host.showInfoWindow(this);
    }
}
