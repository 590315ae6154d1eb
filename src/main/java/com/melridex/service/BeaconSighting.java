/*
 * Pairs a beacon with the elapsedRealtime time in ms it was last seen; updateBeacon changes both
 * in place.
 */
package com.melridex.service;

import org.altbeacon.beacon.Beacon;

class BeaconSighting {
   Beacon beacon;
   long timestamp;

   public BeaconSighting(Beacon beacon, long timestamp) {
      this.beacon = beacon;
      this.timestamp = timestamp;
   }
}
