/*
 * Orders beacons by ascending distance as a raw Comparator; compare casts both arguments to
 * Beacon, so any other element type throws ClassCastException.
 */
package com.melridex.service;

import java.util.Comparator;

import org.altbeacon.beacon.Beacon;

/**
 * 
 * 功 能： 对Beacon列表按照距离从小到大排序。
 */
class BeaconDistanceComparator implements Comparator {

	final BeaconService service;

	BeaconDistanceComparator(final BeaconService service) {
		this.service = service;
	}

	/**
	 * 根据Beacon的距离从小到大排序，距离按千分之一精度比较。
	 */
	public int compareByDistance(final Beacon b1, final Beacon b2) {
		// Scaling by 1000 and truncating compares in 0.001 steps: 1.2345 and 0.5 become 1234 and
		// 500, giving 734, and any two distances within the same 0.001 step tie.
		int dist1 = (int) (b1.getDistance() * 1000);
		int dist2 = (int) (b2.getDistance() * 1000);
		return dist1 - dist2;
	}

	@Override
	public int compare(Object lhs, Object rhs) {
		return compareByDistance((Beacon) lhs, (Beacon) rhs);
	}
}
