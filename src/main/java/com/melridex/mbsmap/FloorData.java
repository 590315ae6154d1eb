/*
 * Plain data holder whose raw-typed beacons SparseArray starts empty, so values must be cast on
 * lookup.
 */
package com.melridex.mbsmap;

import android.util.SparseArray;

/**
 * The beacon layout of one floor, as ConfigManager loads it; beacons are keyed by mnid.
 */
public class FloorData {
	public String spid;
	public String frno;
	public String name;
	public String brief;
	public String mjid;
	public String uuid;
	public SparseArray beacons = new SparseArray();
}
