package com.melridex.mbsmap;

public class MapInfo {
    String code = null;
    String title = null;
    /**
     * Defaults to -1, and code and title default to null.
     */
    float value = -1;
}
