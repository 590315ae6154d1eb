/*
 * Called once per run of wrong-floor results, until a position succeeds again.
 */
package com.melridex.map;

/**
 * Told by IndoorMapFragment that the beacons around the user belong to no beacon of the floor
 * shown; it may be called from any thread.
 */
public interface FloorFeedbackListener {
	void onFloorWrong();
}
