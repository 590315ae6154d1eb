/*
 * Legacy LE scan callback that queues each advertisement as a BeaconData in SimpleLeScanner's
 * scanQueue, which ReportTask drains on a timer.
 */
package com.melridex.service.scan;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
class LeScanCallbackImpl implements BluetoothAdapter.LeScanCallback {
  final SimpleLeScanner scanner;
  LeScanCallbackImpl( SimpleLeScanner scanner ) {
    this.scanner = scanner;
  }
  @Override
  public synchronized void onLeScan( BluetoothDevice device, int rssi, byte[] scanRecord ) {
    // Callbacks that arrive after stopLeScan has cleared scanning are dropped.
    if ( !scanner.scanning ) {
      scanner.logger.warn( "已经调用stopForJellyBeanMr2函数停止扫描，但是LeScanCallback仍在被回调中!" );
      return;
    }
    // With reportInterval 0 or less, nothing is queued.
    if ( scanner.reportInterval > 0 ) {
      synchronized ( scanner.scanQueue ) {
        scanner.scanQueue.add(new BeaconData(device, rssi, scanRecord));
        // Flushes early when the 101st entry arrives and resets lastReportTime, so the next timer
        // tick is skipped unless a full interval has passed since then.
        if (scanner.scanQueue.size() > 100) {
          scanner.listener.onBeaconsScanned(scanner.scanQueue);
          scanner.scanQueue.clear();
          scanner.lastReportTime = System.currentTimeMillis();
        }
      }
    }
  }
}
