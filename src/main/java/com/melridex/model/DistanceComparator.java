/*
 * Orders mall records by their stored distance, smallest first, using Double.compare, so sorting
 * with it puts the nearest mall at the front of the list.
 */
package com.melridex.model;

import com.melridex.service.database.MallRecord;

import java.util.Comparator;

class DistanceComparator implements Comparator {
	final MapLocationManager owner;

	DistanceComparator(MapLocationManager manager)
	{
		owner = manager;
	}

	public int compareDistance(MallRecord r1, MallRecord r2)
	{
		return Double.compare(r1.getDistance().doubleValue(), r2.getDistance()
				.doubleValue());
	}

	@Override
	public int compare(Object first, Object second)
	{
		// Both arguments must be MallRecord objects with a non-null distance, or the cast or the
		// unboxing throws.
		return compareDistance((MallRecord) first, (MallRecord) second);
	}
}
