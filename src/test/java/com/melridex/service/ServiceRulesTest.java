/*
 * Checks two rules of the service on hand-built data: which scan BeaconFrequencyQueue picks as the
 * parking snapshot, and when VehicleMotionHistory accepts a walk as leaving a parked car.
 */
package com.melridex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServiceRulesTest {
    /** A scan of count beacons whose strongest is minor top at rssi. */
    private static ScanBatch scan(long time, long top, long rssi, int count) {
        List<BeaconBaseUnit> beacons = new ArrayList<BeaconBaseUnit>();
        for (int k = 0; k < count; k++) {
            // Minors run top, top+1, and so on, with signals rssi, rssi-1, and so on, so the first
            // beacon is the strongest; scan(0, 9, -40, 5) gives minors 9 to 13 at -40 to -44.
            beacons.add(new BeaconBaseUnit(null, top + k, rssi - k, 1.0));
        }
        return new ScanBatch(time, beacons);
    }

    @Test
    public void parkingSnapshotIsTheMostFrequentThenStrongestTopBeacon() {
        BeaconFrequencyQueue queue = new BeaconFrequencyQueue();
        queue.enqueueSnapshot(scan(0, 9, -40, 5));
        assertFalse(queue.enqueueSnapshot(null));
        // Older than 10 s when the next scan arrives: dropped.
        ScanBatch first = scan(10001, 1, -60, 5);
        queue.enqueueSnapshot(first);
        // Only the new scan remains, because 10001 - 0 exceeds 10000 ms.
        assertEquals(1, queue.size());
        queue.enqueueSnapshot(scan(10100, 1, -62, 5));
        ScanBatch strongest = scan(10200, 2, -55, 5);
        queue.enqueueSnapshot(strongest);
        queue.enqueueSnapshot(scan(10300, 2, -58, 6));
        for (int k = 0; k < 3; k++) {
            queue.enqueueSnapshot(scan(10400 + k, 3, -30, 4)); // fewer than 5 beacons: ignored
        }
        // Top minors 1 and 2 each appear twice, and the tie goes to minor 2 by its strongest scan,
        // -55 against -60; the three top-3 scans had only four beacons and do not count.
        assertSame(strongest, queue.selectParkingSnapshot());

        queue.enqueueSnapshot(scan(10500, 1, -70, 5));
        // A third top-1 scan makes minor 1 the most frequent, and its strongest scan, at -60, is
        // first.
        assertSame(first, queue.selectParkingSnapshot());

        queue.resetQueue();
        queue.enqueueSnapshot(scan(20000, 3, -30, 4));
        assertNull(queue.selectParkingSnapshot());
    }

    private static VehicleMotionHistory history(long... typeAndSecondsAgo) {
        VehicleMotionHistory history = new VehicleMotionHistory();
        for (int k = 0; k < typeAndSecondsAgo.length; k += 2) {
            // Times count back from 1,000,000 ms, so 100 seconds ago becomes 900000 ms.
            history.addState(new MotionState(1000000 - typeAndSecondsAgo[k + 1] * 1000, (int) typeAndSecondsAgo[k]));
        }
        return history;
    }

    @Test
    public void walkingCountsAsParkedOnlyAfterALongEnoughDrive() {
        // Driving 100 s then walking passes, but 60 s of driving does not.
        assertTrue(history(4, 100, 2, 0).verifyVehicleToWalk());
        assertFalse(history(4, 60, 2, 0).verifyVehicleToWalk());
        // Two short drives add up past 120 s.
        assertTrue(history(4, 200, 1, 130, 4, 70, 2, 0).verifyVehicleToWalk());
        // A long drive more than 300 s back does not count.
        assertFalse(history(4, 500, 1, 380, 4, 60, 2, 0).verifyVehicleToWalk());
        // An empty history does not pass.
        assertFalse(new VehicleMotionHistory().verifyVehicleToWalk());

        // A 100 s drive, then 30 s still, then a walk passes; in the next case two drives of 90 s
        // and 40 s add up to 130 s.
        assertTrue(history(4, 130, 1, 30, 2, 0).verifyStationaryToWalk());
        assertTrue(history(4, 220, 1, 130, 4, 70, 1, 30, 2, 0).verifyStationaryToWalk());
        // A 30 s drive is too short.
        assertFalse(history(4, 60, 1, 30, 2, 0).verifyStationaryToWalk());
        // Standing still for more than an hour before walking.
        assertFalse(history(4, 4000, 1, 3700, 2, 0).verifyStationaryToWalk());
        // A drive right before the walk fails, even with a still state earlier in the history.
        assertFalse(history(1, 30, 4, 10, 2, 0).verifyStationaryToWalk());
    }
}
