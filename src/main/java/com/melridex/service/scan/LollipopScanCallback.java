/*
 * ScanCallback for SimpleLeScanner's newer path. Because a report delay is set, the platform
 * delivers batches to onBatchScanResults. That method wraps each ScanResult in a BeaconData and
 * hands the new list to the scanner's listener. Single results and failures are only logged.
 */
package com.melridex.service.scan;

import android.annotation.TargetApi;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Build;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class LollipopScanCallback extends ScanCallback {
  final SimpleLeScanner scanner;
  LollipopScanCallback( SimpleLeScanner scanner ) {
    this.scanner = scanner;
  }
  @Override
  public void onBatchScanResults( List results ) {
    // Batches that arrive after stopLollipopScan has cleared scanning are dropped.
    if (!scanner.scanning) {
      scanner.logger.warn("已经调用stopForLollipop函数停止扫描，但是onBatchScanResults仍在被回调中!");
      return;
    }
    scanner.logger.debug( "onBatchScanResults -> results.size() = " + results.size() );
    long oldTime = System.currentTimeMillis();
    if ( scanner.listener != null ) {
      // A new list is built for each batch, so the listener may keep it.
      List result = new ArrayList();
      for ( Iterator it = results.iterator(); it.hasNext(); ) {
        ScanResult sr = (ScanResult) it.next();
        result.add( new BeaconData(
            sr.getDevice(),
            sr.getRssi(),
            sr.getScanRecord().getBytes() ) );
      }
      scanner.listener.onBeaconsScanned( result );
    }
    // The logged time covers both the conversion and the listener call.
    long newTime = System.currentTimeMillis();
    scanner.logger.debug( "onBatchScanResults -> used time = " + (newTime - oldTime) );
  }
  @Override
  public void onScanFailed( int errorCode ) {
    scanner.logger.error( "onScanFailed -> errorCode = " + errorCode );
  }
  @Override
  public void onScanResult( int callbackType, ScanResult result ) {
    // Single results, delivered when the report delay is 0, are only logged and never reach the
    // listener.
    scanner.logger.info( "onScanResult -> callbackType = " + callbackType );
  }
}
