/*
 * Stand-in for the AMap maps SDK: which controls the map shows. The stand-in view draws neither
 * control, so it only keeps the settings.
 */
package com.amap.api.maps;

public class UiSettings {
    boolean myLocationButtonEnabled = true;
    boolean zoomControlsEnabled = true;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
