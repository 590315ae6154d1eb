/*
 * Comparator that sorts BeaconBaseUnit values by getMinor, largest first.
 */
package com.melridex.service;

import java.util.Comparator;

public class RssiComparator implements Comparator {
    public int compareByRssi(final BeaconBaseUnit r1, final BeaconBaseUnit r2) {
        // Example: if r1 has minor 3 and r2 has minor 8, the result is 5, so r2 sorts first.
        return (int) (r2.getMinor() - r1.getMinor());
    }

    @Override
    public int compare(Object r1, Object r2) {
        return compareByRssi((BeaconBaseUnit) r1, (BeaconBaseUnit) r2);
    }
}
