/*
 * Plain data holder for one beacon: the position fields are kept as strings, and accuracy and
 * distance stay null until they are set.
 */
package com.melridex.mbsmap;

/**
 * One beacon of a floor's beacon layout: its id (mnid, the beacon's major), map position and
 * floor; anchor, accuracy and distance are filled in by positioning.
 */
public class BeaconInfo {
	public String mnid;
	public String x;
	public String y;
	public String plp;
	public String floorName;
	public String brief;
	public boolean anchor;
	public Double accuracy;
	public Double distance;
}
