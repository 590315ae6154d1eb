/*
 * Handles a batch of scan results for one pending major-id request from a remote client. It
 * removes and stops the scanner registered for that client, parses each record with the service's
 * parser, and reports the major id of a beacon in plpRegion through GetMajorIdCallback, or
 * onFailure(0) if none matches.
 */
package com.melridex.service;

import android.os.RemoteException;
import android.util.Log;

import java.util.List;

import org.altbeacon.beacon.Beacon;

import com.melridex.service.scan.BeaconData;
import com.melridex.service.scan.BeaconListener;
import com.melridex.service.scan.SimpleLeScanner;

class MajorIdScanListener implements BeaconListener {
   GetMajorIdCallback callback;
   final RemoteServiceImpl owner;

   public MajorIdScanListener(RemoteServiceImpl owner, GetMajorIdCallback callback) {
      this.owner = owner;
      this.callback = callback;
   }

   @Override
   public void onBeaconsScanned(List results) {
      boolean found = false;
      Log.w("BeaconService", "onBatchLeScan this = " + this);
      Log.w("BeaconService", "mGetMajorIdClients.size() = " + this.owner.scannersByCallback.size());
      // Scanners are keyed by the callback's binder; removing it makes the request one-shot, and a
      // later batch for the same callback finds null here but still reports.
      SimpleLeScanner scanner = (SimpleLeScanner)this.owner.scannersByCallback.remove(this.callback.asBinder());
      if(scanner != null) {
         scanner.stopScan();
      }

      try {
         long majorId = 0L;

         // The last beacon in results that passes plpRegion.matchesBeacon supplies the id; with none, or a
         // null plpRegion, 0 is sent.
         for(BeaconData data : (List<BeaconData>)results) {
            Beacon beacon = this.owner.service.beaconParser.fromScanData(data.scanRecord, data.rssi, data.device);
            if(beacon != null && this.owner.service.plpRegion != null && this.owner.service.plpRegion.matchesBeacon(beacon)) {
               majorId = beacon.getId2().toInt();
               found = true;
            }
         }

         // Success is decided by found, not by majorId, because 0 can be a real major id.
         if(found) {
            this.callback.onGetMajorId(majorId);
         } else {
            this.callback.onFailure(0);
         }
      } catch (RemoteException e) {
         e.printStackTrace();
      }

   }
}
