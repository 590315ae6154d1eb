/*
 * Resume action run after a pause; it restarts IntervalScanner with the periods from the last
 * startScan, and because the state is paused, lastStartTime is kept.
 */
package com.melridex.service.scan;

class ResumeTask implements Runnable {
  final IntervalScanner scanner;
  ResumeTask( IntervalScanner scanner ) {
    this.scanner = scanner;
  }
  @Override
  public void run() {
    this.scanner.logger.debug( "重新开始扫描" );
    this.scanner.startScan(
        this.scanner.reportDelayMillis,
        this.scanner.scanPeriodMillis,
        this.scanner.stopPeriodMillis );
  }
}
