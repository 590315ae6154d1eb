/*
 * Stand-in for the AltBeacon library's distance calculator (ModelSpecificDistanceCalculator,
 * in org.altbeacon.beacon.distance). It fetches no model from the given address: the
 * distance comes from the log-distance path-loss model, free-space exponent 2, with the beacon's
 * transmit power being the signal strength at 1 m.
 */
package org.altbeacon.beacon.distance;

import android.content.Context;

public class ModelSpecificDistanceCalculator {
    private static final double PATH_LOSS_EXPONENT = 2.0;

    public ModelSpecificDistanceCalculator(Context context, String modelUrl) {
    }

    /** Distance in metres; -1 when either value is missing (0). */
    public double calculateDistance(int txPower, double rssi) {
        if (txPower == 0 || rssi == 0) {
            return -1.0;
        }
        return Math.pow(10.0, (txPower - rssi) / (10.0 * PATH_LOSS_EXPONENT));
    }
}
