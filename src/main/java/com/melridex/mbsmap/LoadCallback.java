package com.melridex.mbsmap;

/**
 * Receives the outcome of a load: onFloorsLoaded on success, onFloorsFailed otherwise.
 */
public interface LoadCallback{
	void onFloorsLoaded(String floorId);
	void onFloorsFailed(String floorId);
}
