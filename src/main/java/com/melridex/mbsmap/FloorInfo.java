/*
 * Plain holder where zooms, sizes and centre are strings that need parsing before use; nar is a
 * nullable Float and index an int defaulting to 0.
 */
package com.melridex.mbsmap;

/**
 * One item of a mall's floor list: id, names, zoom bounds, map size (width, height), centre
 * (cx, cy) and nar; index is the floor's place in the list.
 */
public class FloorInfo {
	public String floorId;
	public String floorName;
	public String floorBrief;
	public String minZoom;
	public String maxZoom;
	public String defaultZoom;
	public String width;
	public String height;
	public String cx;
	public String cy;
	public Float nar;
	public int index;
}
