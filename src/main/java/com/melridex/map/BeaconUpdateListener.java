/*
 * Called by IndoorMapFragment from its handler, at most once per position update.
 */
package com.melridex.map;

import com.melridex.mbsmap.BeaconInfo;

/**
 * Told by IndoorMapFragment which beacon of the floor's layout the user's last position was taken
 * from.
 */
public interface BeaconUpdateListener {
	void onBeaconUpdate(BeaconInfo beacon);
}
