/*
 * Stand-in for the beacon parser the app builds (an AltBeacon library BeaconParser subclass,
 * obfuscated as i): the iBeacon-style layout, type code 0x0215.
 */
package org.altbeacon.beacon;

public class i extends f {
    public i() {
        super(0x0215);
    }
}
