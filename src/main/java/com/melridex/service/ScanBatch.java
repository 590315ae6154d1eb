/*
 * Public, mutable pairing of a timestamp with a list of BeaconBaseUnit; the constructor stores the
 * caller's list as given.
 */
package com.melridex.service;

import java.util.ArrayList;
import java.util.List;

public class ScanBatch {
   public List<BeaconBaseUnit> beaconList = new ArrayList<BeaconBaseUnit>();
   public long timestamp;

   public ScanBatch(long timestamp, List<BeaconBaseUnit> beaconList) {
      this.timestamp = timestamp;
      this.beaconList = beaconList;
   }
}
