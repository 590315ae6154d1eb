/*
 * Asked when the car's floor is shown; without a provider, 0 is passed.
 */
package com.melridex.map;

/**
 * Gives IndoorMapFragment the drawable that marks the parked car on the map.
 */
public interface FeedbackIconProvider {
	int getFeedbackIcon();
}
