/*
 * Parses each raw LE advertisement with the finder's parser and hands the matching beacons,
 * stamped with the time they were seen, to NearBeaconsFinder.updateBeacon.
 */
package com.melridex.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.SystemClock;

import org.altbeacon.beacon.Beacon;

class BeaconLeScanCallback implements BluetoothAdapter.LeScanCallback {
   final NearBeaconsFinder scanner;

   BeaconLeScanCallback(NearBeaconsFinder scanner) {
      this.scanner = scanner;
   }

   @Override
   public synchronized void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
      Beacon beacon = this.scanner.beaconParser.fromScanData(scanRecord, rssi, device);
      // Unparseable records (null) and beacons whose first identifier differs from BEACON_UUID are
      // dropped.
      if(beacon != null && beacon.getId1().equals(NearBeaconsFinder.BEACON_UUID)) {
         // Uses the same monotonic clock that getRecentBeacons measures ages against.
         long now = SystemClock.elapsedRealtime();
         this.scanner.updateBeacon(new BeaconSighting(beacon, now));
      }

   }
}
