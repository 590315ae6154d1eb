/*
 * Serves the remote calls using BeaconService's logger, scanner, handler, callback list and
 * tracking state. Each MajorId callback gets its own SimpleLeScanner, stored by binder and stopped
 * when the callback is unregistered. Scan callbacks share the service's nearBeaconsFinder and one
 * Timer that runs ScanReportTask every second. A record request starts a car-position scan and
 * posts the callback to the service handler for later.
 */
package com.melridex.service;

import android.os.Message;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import com.melridex.service.scan.SimpleLeScanner;

/**
 * Binder-facing service entry points; scanner entries are keyed by the callback's binder.
 */
class RemoteServiceImpl extends RemoteServiceStub {
   /**
    * At most one report timer exists; it is replaced on each scan registration and cleared on
    * unregister.
    */
   Timer timer;
   final BeaconService service;
   /**
    * Raw map from a callback's IBinder to its SimpleLeScanner.
    */
   Map scannersByCallback = new HashMap();

   RemoteServiceImpl(BeaconService service) {
      this.service = service;
   }

   @Override
   public boolean isRecording() {
      this.service.logger.info("isServiceBusy() = " + this.service.appTrackingState);
      // Any tracking state other than 3 counts as recording.
      return this.service.appTrackingState != 3;
   }

   @Override
   public void registerMajorIdCallback(GetMajorIdCallback callback) {
      this.service.logger.info("准备获取停车场的MajorId!");
      // Keyed by asBinder() because a remote callback can arrive as a different proxy object on
      // each call while its binder stays the same. A repeat registration is only logged.
      if(!this.scannersByCallback.containsKey(callback.asBinder())) {
         SimpleLeScanner scanner = new SimpleLeScanner(this.service.getApplicationContext(), new MajorIdScanListener(this, callback));
         this.scannersByCallback.put(callback.asBinder(), scanner);
         scanner.startScan(1000L);
         Log.w("BeaconService", "已经注册回调，并开始扫描Beacon!");
      } else {
         Log.w("BeaconService", "IGetMajorIdCallback回调已经注册过了 " + callback.asBinder());
      }

   }

   @Override
   public void registerRecordCallback(RecordParkingPositionCallback callback) {
      this.service.logger.info("recordParkingPosition -> 手动记录车位。");
      int scanState = this.service.scanner.getState();
      this.service.logger.info("recordParkingPosition -> 当前的扫描状态: " + this.service.scanner.stateToString(scanState));
      this.service.startCarPositionScan(1500L);
      // Message 10001 carries the callback and is posted 2000 ms later, after the 1500 ms given to
      // startCarPositionScan.
      Message message = Message.obtain(this.service.handler, 10001, callback);
      this.service.handler.sendMessageDelayed(message, 2000L);
   }

   @Override
   public void registerScanCallback(ServiceCallback callback) {
      this.service.callbacks.register(callback);
      // 3 is the state that isRecording treats as not recording; registering then sets wakeCount
      // to 1.
      if(this.service.appTrackingState == 3) {
         this.service.wakeCount = 1;
      }

      this.service.logger.info("onRecordGet: registerParticipateCallback.... getRegisteredCallbackCount() = " + this.service.callbacks.getRegisteredCallbackCount());
      // Every registration restarts the shared nearBeaconsFinder scan and the report timer.
      this.service.nearBeaconsFinder.startScan();
      if(this.timer != null) {
         // A cancelled Timer cannot schedule again, so a new one is made; cancelling the old one
         // first keeps only one report task running.
         this.timer.cancel();
      }
      this.timer = new Timer();
      // Reports every 1000 ms, the first after 1000 ms; unregisterScanCallback cancels it.
      this.timer.schedule(new ScanReportTask(this), 1000L, 1000L);
   }

   @Override
   public void unregisterMajorIdCallback(GetMajorIdCallback callback) {
      this.service.logger.info("准备取消获取MajorId的回调!");
      // remove returns null for an unknown or already removed binder, so repeated unregisters do
      // nothing.
      SimpleLeScanner scanner = (SimpleLeScanner)this.scannersByCallback.remove(callback.asBinder());
      if(scanner != null) {
         scanner.stopScan();
         Log.w("BeaconService", "已取消回调 scanner = " + scanner);
      }

   }

   @Override
   public void unregisterScanCallback(ServiceCallback callback) {
      this.service.callbacks.unregister(callback);
      this.service.logger.info("onRecordGet: unregisterParticipateCallback.... getRegisteredCallbackCount() = " + this.service.callbacks.getRegisteredCallbackCount());
      this.service.nearBeaconsFinder.stopScan();
      // The null check lets unregister run when no report timer exists.
      if(this.timer != null) {
         this.timer.cancel();
         this.timer = null;
      }

   }
}
