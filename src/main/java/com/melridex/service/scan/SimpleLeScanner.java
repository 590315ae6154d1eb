/*
 * Wraps Bluetooth LE scanning with two paths chosen by useLollipop. One is the BluetoothLeScanner
 * API with a batching report delay; the other is the legacy startLeScan callback plus a Timer that
 * flushes a shared queue every interval. Either way, results reach the listener as a List of
 * BeaconData. The start and stop methods set and clear the scanning flag under this object's lock,
 * and the callbacks and ReportTask use it to drop results that arrive after a stop. The
 * constructor and startScan both switch Bluetooth on when the adapter is off.
 */
package com.melridex.service.scan;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.apache.log4j.Logger;

import com.melridex.motion.LogFactory;

public class SimpleLeScanner {
  private final String tag = "SimpleLeScanner";
  private BluetoothLeScanner leScanner;
  final Logger logger = LogFactory.createLogger(SimpleLeScanner.class);
  /**
   * Read by both startScan and stopScan, so it must not change between a start and its stop.
   */
  private boolean useLollipop = false;
  private LeScanCallbackImpl leCallback = new LeScanCallbackImpl(this);
  private Timer timer;
  private final BluetoothAdapter adapter;
  BeaconListener listener;
  long reportInterval;
  /**
   * Created once by getScanCallback and reused, so stopLollipopScan passes the same callback
   * instance that startLollipopScan registered.
   */
  private Object lollipopCallback;
  private final long flushInterval = 100;
  /**
   * Filled by LeScanCallbackImpl and drained by ReportTask, and both synchronize on the list
   * itself.
   */
  List scanQueue = new ArrayList();
  /**
   * Wall-clock time of the last start or early flush, which ReportTask compares against
   * reportInterval.
   */
  long lastReportTime = 0;
  /**
   * Read without locking by the callbacks and ReportTask.
   */
  boolean scanning;

  public SimpleLeScanner(Context context, BeaconListener listener) {
    BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
    this.adapter = bluetoothManager.getAdapter();
    // enable only begins switching the radio on and returns before the adapter is ready.
    if ((null != adapter) && (!adapter.isEnabled())) {
      adapter.enable();
    }
    // Below API 18 this only logs, and listener and scanning keep their defaults.
    if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 ) {
      logger.error("Not supported prior to API 18." );
    } else {
      this.listener = listener;
      this.scanning = false;
    }
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  private void startLollipopScan(long interval) {
    // Fetched once and cached for later starts and stops.
    if (leScanner == null) {
      leScanner = adapter.getBluetoothLeScanner();
    }
    synchronized (this) {
      // Low-latency mode with a report delay of interval ms makes the platform buffer results and
      // deliver them together to onBatchScanResults.
      ScanSettings.Builder builder = new ScanSettings.Builder()
        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
        .setReportDelay(interval);
      this.scanning = true;
      // An empty filter list matches every advertiser.
      leScanner.startScan(new ArrayList(),
          builder.build(), (ScanCallback) getScanCallback());
    }
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  private void stopLollipopScan() {
    synchronized (this) {
      this.scanning = false;
      if (null != leScanner) {
        leScanner.stopScan((ScanCallback) getScanCallback());
      }
    }
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
  private void startLeScan(long interval) {
    synchronized (this) {
      // Example: interval 1000 sets reportInterval to 1000 and schedules ReportTask first after
      // 1000 ms, then every 1000 ms.
      this.reportInterval = interval;
      this.lastReportTime = System.currentTimeMillis();
      this.scanning = true;
      adapter.startLeScan(leCallback);
      // A daemon timer, so it does not keep the process alive; stopLeScan cancels it.
      timer = new Timer(true);
      ReportTask reportTask = new ReportTask(this);
      // interval must be positive here, because scheduleAtFixedRate rejects a period of 0 or less.
      timer.scheduleAtFixedRate(reportTask,interval,interval);
    }
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
  private void stopLeScan() {
    synchronized (this) {
      // Clearing scanning first makes callbacks already in flight drop their results.
      this.scanning = false;
      if (null != timer) {
        timer.cancel();
        timer.purge();
        timer = null;
      }
      if (null != adapter) {
        adapter.stopLeScan(leCallback);
      }
    }
  }

  public void stopScan() {
    if (useLollipop) {
      stopLollipopScan();
    } else {
      stopLeScan();
    }
  }

  public void startScan(long interval) {
    // A device without Bluetooth has no adapter to scan with.
    if (null == adapter) {
      return;
    }
    if ((null != adapter) && (!adapter.isEnabled())) {
      logger.warn("SimpleLeScanner -> startScan 蓝牙未开启!");
      adapter.enable();
    }
    if (useLollipop) {
      startLollipopScan(interval);
    } else {
      startLeScan(interval);
    }
  }

  @TargetApi( Build.VERSION_CODES.LOLLIPOP )
  Object getScanCallback() {
    if (lollipopCallback == null) {
      lollipopCallback = new LollipopScanCallback(this);
    }
    return lollipopCallback;
  }
}
