/*
 * Static constants for logging, display text and integer class tags; none of the fields is final.
 */
package com.melridex.mbsmap;

/**
 * 常量
 */
public final class MapConstants {

    public static String TAG = "MBSMap";
    protected static String COPYRIGHT = "© 示例公司";

    public static int CLASS_TAG_MAP_VIEW = 1;
    public static int CLASS_TAG_DATA_LOADER = 2;
    public static int CLASS_TAG_MAP_PARSER = 3;
    public static int TYPE_FOUR = 4;

}
