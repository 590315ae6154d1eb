/*
 * Keeps the latest sighting of each nearby beacon from an LE scan and reports which ones were seen
 * recently. Scan callbacks flow through BeaconLeScanCallback into updateBeacon, which files
 * sightings by major id, then by minor id, and smooths repeated readings. getRecentBeacons picks
 * the major group with the most minors and returns its fresh beacons. beaconMap is shared between
 * the scan thread and callers, so every method that touches it after construction is synchronized
 * on this object, or is called only from one that is.
 */
package com.melridex.service;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.altbeacon.beacon.Identifier;

@TargetApi(18)
public class NearBeaconsFinder {
   /**
    * Only advertisements whose first identifier equals this value get past BeaconLeScanCallback.
    */
   public static final Identifier BEACON_UUID = Identifier.parse("7C711E3C-E501-A373-1EC0-E4DCD5510C9F");
   private final BluetoothAdapter bluetoothAdapter;
   private final String tag = "NearBeaconsFinder";
   /**
    * Maps major id to a map of minor id to BeaconSighting.
    */
   private Map beaconMap;
   org.altbeacon.beacon.AltBeaconParser beaconParser = new org.altbeacon.beacon.AltBeaconParser();
   private BeaconLeScanCallback leScanCallback = new BeaconLeScanCallback(this);

   public NearBeaconsFinder(Context context) {
      this.beaconMap = new HashMap();
      this.bluetoothAdapter = ((BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
      // Bluetooth is switched on if it is off; with no adapter, the scan methods do nothing except
      // clear the map.
      if(this.bluetoothAdapter != null && !this.bluetoothAdapter.isEnabled()) {
         this.bluetoothAdapter.enable();
      }

   }

   // Returns the group of beacons that shares a major id with the most members.
   private Map getLargestBucket() {
      Integer bestKey = 0;
      int bestSize = 0;

      // A strict comparison keeps the earlier entry on ties, and HashMap order is unspecified, so
      // which group wins a tie is arbitrary.
      for(Map.Entry entry : (Set<Map.Entry>)this.beaconMap.entrySet()) {
         int size = ((Map)entry.getValue()).size();
         if(bestSize < size) {
            bestKey = (Integer)entry.getKey();
         } else {
            size = bestSize;
         }

         bestSize = size;
      }

      // bestKey is read only when some group has members.
      return bestSize > 0 ? (Map)this.beaconMap.get(bestKey) : null;
   }

   /**
    * Returns the stored Beacon objects themselves, which later sightings keep changing.
    */
   public synchronized List getRecentBeacons(long maxAge) {
      List beacons = new ArrayList();
      Map bucket = this.getLargestBucket();
      if(bucket != null) {
         long now = SystemClock.elapsedRealtime();

         for(Map.Entry entry : (Set<Map.Entry>)bucket.entrySet()) {
            BeaconSighting sighting = (BeaconSighting)entry.getValue();
            // Strict: with maxAge 1500, a sighting exactly 1500 ms old is excluded.
            if(now - sighting.timestamp < maxAge) {
               beacons.add(sighting.beacon);
            }
         }
      }

      Log.e("NearBeaconsFinder", "ArrayBeaconList.size() = " + beacons.size());
      return beacons;
   }

   public void startScan() {
      if(this.bluetoothAdapter != null) {
         // The same callback instance is passed to startLeScan and stopLeScan so that the stop
         // call matches it.
         this.bluetoothAdapter.startLeScan(this.leScanCallback);
      }
   }

   public synchronized void stopScan() {
      if(this.bluetoothAdapter != null) {
         this.bluetoothAdapter.stopLeScan(this.leScanCallback);
      }
      // Clearing means sightings from before the stop never appear after a restart.
      this.beaconMap.clear();
   }

   synchronized void updateBeacon(BeaconSighting sighting) {
      // A repeat sighting of the same major/minor pair updates the stored entry in place rather
      // than adding one.
      Integer major = sighting.beacon.getId2().toInt();
      Integer minor = sighting.beacon.getId3().toInt();
      Map byMinor = (Map)this.beaconMap.get(major);
      if(byMinor != null) {
         BeaconSighting known = (BeaconSighting)byMinor.get(minor);
         if(known != null) {
            long gap = sighting.timestamp - known.timestamp;
            // After more than 1500 ms only the getRssi() value is replaced, with no blending.
            if(gap > 1500L) {
               known.beacon.setRssi(sighting.beacon.getRssi());
            } else {
               // blend the new reading into the stored one, weighted by the time since the last sighting
               double weight = gap / 1500.0D;
               if(weight < 0.2D) {
                  weight = 0.2D;
               }

               int newRssi = sighting.beacon.getRssi();
               int oldRssi = known.beacon.getRssi();
               double newDistance = sighting.beacon.getDistance();
               double oldDistance = known.beacon.getDistance();
               known.beacon.setRssi((int)(oldRssi * (1.0D - weight) + newRssi * weight));
               known.beacon.setDistance((1.0D - weight) * oldDistance + newDistance * weight);
            }

            // The timestamp is refreshed on both branches, so the next gap is measured from this
            // sighting.
            known.timestamp = sighting.timestamp;
         } else {
            byMinor.put(minor, sighting);
         }
      } else {
         Map newBucket = new HashMap();
         newBucket.put(minor, sighting);
         this.beaconMap.put(major, newBucket);
      }

   }
}
