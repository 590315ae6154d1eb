package com.melridex.mbsmap;

/**
 * Accessor for map state: size, bounds, zoom level, floor, scale and rotation, plus refresh, reset
 * and release actions.
 */
public interface MapStateAccessor {

    public void setTimestamp(long value);

    public void setEnabled(boolean value);

    public void setActive(boolean active);

    public int getCount();

    public void setLabel(String text);

    public void setFlag(boolean marked);

    public int getIndex();

    public void setVisible(boolean value);

    public int getWidth();

    public int getHeight();

    public int getLeft();

    public int getTop();

    public int getRight();

    public int getBottom();

    public int getZoomLevel();

    public int getFloorId();

    public int getStatus();

    public int getMode();

    public float getScale();

    public float getRotation();

    public void refresh();

    public void reset();

    int getPriority();

    int getResourceId();

    void release();

}
