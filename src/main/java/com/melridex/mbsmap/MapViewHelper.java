/*
 * Extends the MapStateAccessor contract with four notices about presses, touches and item
 * selection that the map view sends back.
 */
package com.melridex.mbsmap;

/**
 * What the app gives the map view: its state and colours (MapStateAccessor) plus the touch and
 * selection notices.
 */
public interface MapViewHelper extends MapStateAccessor {

    void setPressed(boolean pressed);

    void onItemSelected(long unitId);

    void notifyTouch();

    void onMapTouched();
}
