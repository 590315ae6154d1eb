package com.melridex.mbsmap;

/**
 * What the map view reads from the app: label text sizes, paint colours and the user arrow
 * drawable, plus load notices and refresh, reset and release actions.
 */
public interface MapStateAccessor {

    public void setTimestamp(long value);

    public void setEnabled(boolean value);

    public void setActive(boolean active);

    public int getRegionStrokeColor();

    public void setLabel(String text);

    public void setFlag(boolean marked);

    public int getRegionFillColor();

    public void onMapLoaded(boolean loaded);

    public int getBorderStrokeColor();

    public int getBorderFillColor();

    public int getLineColor();

    public int getMarkerStrokeColor();

    public int getPolygonFillColor();

    public int getPolylineColor();

    public int getMarkerFillColor();

    public int getPathIconColor();

    public int getPointColor();

    public int getTextColor();

    public float getMaxLabelSize();

    public float getMinLabelSize();

    public void refresh();

    public void reset();

    int getSelectionColor();

    int getResourceId();

    void release();

}
