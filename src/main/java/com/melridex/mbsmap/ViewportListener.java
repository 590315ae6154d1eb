/*
 * Receives a new point as x and y, and new bounds as width, height, maxH and maxV.
 */
package com.melridex.mbsmap;

public interface ViewportListener {

    public void onPointChanged(float x, float y);

    public void onBoundsChanged(float width, float height, float maxH, float maxV);

}
