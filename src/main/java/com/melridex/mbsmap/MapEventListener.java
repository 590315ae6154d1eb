/*
 * Single-method callback taking a floor-list position, not a floor id.
 */
package com.melridex.mbsmap;

/**
 * Receives the floor to switch to, by its index in the floor list.
 */
public interface MapEventListener {
	void switchFloorIndex(int index);
}
