/*
 * Stand-in for the AltBeacon library's Beacon (org.altbeacon.beacon.Beacon, called under
 * obfuscated member names): three identifiers, the signal strength and the calibrated transmit
 * power of one advertisement, and the distance worked out from them.
 */
package org.altbeacon.beacon;

public class Beacon {
    private static org.altbeacon.beacon.b.e distanceCalculator;

    private final j id1;
    private final j id2;
    private final j id3;
    private final int txPower;
    private int rssi;
    private Double distance;

    Beacon(j id1, j id2, j id3, int txPower, int rssi) {
        this.id1 = id1;
        this.id2 = id2;
        this.id3 = id3;
        this.txPower = txPower;
        this.rssi = rssi;
    }

    /** Sets the calculator that turns signal strength into distance for all beacons. */
    public static void a(org.altbeacon.beacon.b.e calculator) {
        distanceCalculator = calculator;
    }

    /** First identifier (the UUID). */
    public j b() {
        return id1;
    }

    /** Second identifier (major). */
    public j c() {
        return id2;
    }

    /** Third identifier (minor). */
    public j d() {
        return id3;
    }

    /** Distance in metres, worked out once from the signal strength; -1 with no calculator. */
    public double f() {
        if (distance == null) {
            distance = distanceCalculator == null ? -1.0 : distanceCalculator.a(txPower, rssi);
        }
        return distance;
    }

    /** Signal strength (dBm). */
    public int g() {
        return rssi;
    }

    /** Replaces the signal strength. */
    public void a(int rssi) {
        this.rssi = rssi;
    }

    /** Replaces the distance. */
    public void a(double distance) {
        this.distance = distance;
    }
}
