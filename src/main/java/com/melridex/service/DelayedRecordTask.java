/*
 * Asks the service to record the car position and, only when that succeeds, stores isNewBeacon =
 * true in the service preferences and then sends the beacon broadcast.
 */
package com.melridex.service;

import android.content.SharedPreferences;

class DelayedRecordTask implements Runnable {
   final BeaconService service;

   DelayedRecordTask(BeaconService service) {
      this.service = service;
   }

   @Override
   public void run() {
      this.service.logger.debug("已延迟一段时间开始记录车位");
      if(this.service.recordCarPosition(true)) {
         SharedPreferences.Editor editor = BeaconService.getPreferences(this.service).edit();
         editor.putBoolean("isNewBeacon", true);
         // commit() writes synchronously, so the flag is stored before the broadcast goes out.
         editor.commit();
         this.service.sendBeaconBroadcast();
      }

   }
}
