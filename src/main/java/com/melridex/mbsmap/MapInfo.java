package com.melridex.mbsmap;

public class MapInfo {
    String mapId = null;
    String mapVersion = null;
    /**
     * Defaults to -1, and mapId and mapVersion default to null.
     */
    float scale = -1;
}
