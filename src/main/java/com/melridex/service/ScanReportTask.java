/*
 * Timer job that, on each run, takes the beacons seen in the last 1500 ms, sorts them with
 * BeaconDistanceComparator, wraps each one as a BeaconBaseUnit and passes the list to
 * notifyScanedRecords. Empty rounds are counted in the service's emptyRounds.
 */
package com.melridex.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimerTask;

import org.altbeacon.beacon.Beacon;

class ScanReportTask extends TimerTask {
   final RemoteServiceImpl owner;

   ScanReportTask(RemoteServiceImpl owner) {
      this.owner = owner;
   }

   @Override
   public void run() {
      List beacons = this.owner.service.nearBeaconsFinder.getRecentBeacons(1500L);
      List units = new ArrayList();
      if(beacons.size() > 0) {
         // Any beacon resets the run of empty rounds.
         this.owner.service.emptyRounds = 0;
         Collections.sort(beacons, new BeaconDistanceComparator(this.owner.service));

         for(Beacon beacon : (List<Beacon>)beacons) {
            units.add(new BeaconBaseUnit(beacon));
         }

         this.owner.service.notifyScanedRecords(units);
      } else if(this.owner.service.emptyRounds++ > 5) {
         // report an empty list after several rounds without any beacon
         this.owner.service.emptyRounds = 0;
         this.owner.service.notifyScanedRecords(units);
      }

   }
}
