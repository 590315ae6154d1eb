package com.melridex.service;

import java.util.ArrayList;
import java.util.List;

public class ScanBatch {
   public List beaconList = new ArrayList();
   public long timestamp;

   /**
    * The argument replaces the default list; passing null leaves beaconList null.
    */
   public ScanBatch(long timestamp, List beaconList) {
      this.timestamp = timestamp;
      this.beaconList = beaconList;
   }
}
