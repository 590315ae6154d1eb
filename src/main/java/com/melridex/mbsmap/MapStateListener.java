/*
 * Contract for receiving map state changes, with a tag naming the implementing class.
 */
package com.melridex.mbsmap;

public interface MapStateListener
{
    public int getClassTag();
    public void onStateChanged(boolean state);
}
