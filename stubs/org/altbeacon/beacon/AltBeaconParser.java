/*
 * Stand-in for the beacon parser the app builds (an AltBeacon library BeaconParser subclass,
 * AltBeaconParser): the iBeacon-style layout, type code 0x0215.
 */
package org.altbeacon.beacon;

public class AltBeaconParser extends BeaconParser {
    public AltBeaconParser() {
        // The library's AltBeaconParser matches type code 0xbeac, not this one.
        super(0x0215);
    }
}
