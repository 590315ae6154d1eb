/*
 * Stand-in for the AltBeacon library's Beacon (org.altbeacon.beacon.Beacon): three
 * identifiers, the signal strength and the calibrated transmit
 * power of one advertisement, and the distance worked out from them.
 */
package org.altbeacon.beacon;

import org.altbeacon.beacon.distance.ModelSpecificDistanceCalculator;

public class Beacon {
    private static ModelSpecificDistanceCalculator distanceCalculator;

    private final Identifier id1;
    private final Identifier id2;
    private final Identifier id3;
    private final int txPower;
    private int rssi;
    private Double distance;

    Beacon(Identifier id1, Identifier id2, Identifier id3, int txPower, int rssi) {
        this.id1 = id1;
        this.id2 = id2;
        this.id3 = id3;
        this.txPower = txPower;
        this.rssi = rssi;
    }

    /** Sets the calculator that turns signal strength into distance for all beacons. */
    public static void setDistanceCalculator(ModelSpecificDistanceCalculator calculator) {
        distanceCalculator = calculator;
    }

    /** First identifier (the UUID). */
    public Identifier getId1() {
        return id1;
    }

    /** Second identifier (major). */
    public Identifier getId2() {
        return id2;
    }

    /** Third identifier (minor). */
    public Identifier getId3() {
        return id3;
    }

    /** Distance in metres, worked out once from the signal strength; -1 with no calculator. */
    public double getDistance() {
        if (distance == null) {
            distance = distanceCalculator == null ? -1.0 : distanceCalculator.calculateDistance(txPower, rssi);
        }
        return distance;
    }

    /** Signal strength (dBm). */
    public int getRssi() {
        return rssi;
    }

    /** Replaces the signal strength. */
    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    /** Replaces the distance. */
    public void setDistance(double distance) {
        this.distance = distance;
    }
}
