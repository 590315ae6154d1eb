/*
 * Timer task that periodically hands SimpleLeScanner's queued beacons to its listener and empties
 * the queue.
 */
package com.melridex.service.scan;

import java.util.TimerTask;

class ReportTask extends TimerTask {
  final SimpleLeScanner scanner;
  ReportTask( SimpleLeScanner scanner ) {
    this.scanner = scanner;
  }
  @Override
  public void run() {
    long now = System.currentTimeMillis();
    // Skips a tick when stopped, or when an early flush happened less than reportInterval ago.
    // Ticks with an empty queue still report, which is how IntervalScanner detects idle periods.
    // The listener gets the queue itself, which is cleared as soon as the listener returns.
    if ( scanner.scanning && (now - scanner.lastReportTime >= scanner.reportInterval)) {
      scanner.logger.debug( "mReportScanResultTask -> mScanDataQueue.size() = " + scanner.scanQueue.size() );
      synchronized ( scanner.scanQueue) {
        scanner.listener.onBeaconsScanned(scanner.scanQueue);
        scanner.scanQueue.clear();
      }
    }
  }
}
