/*
 * Passes the map's loaded event to its manager, which then places the mall markers.
 */
package com.melridex.model;

import com.amap.api.maps.AMap.OnMapLoadedListener;

class MapLoadedListener implements OnMapLoadedListener {
	final MapLocationManager owner;

	MapLoadedListener(MapLocationManager manager)
	{
		owner = manager;
	}

	@Override
	public void onMapLoaded()
	{
		owner.addMarkersToMap();
	}
}
