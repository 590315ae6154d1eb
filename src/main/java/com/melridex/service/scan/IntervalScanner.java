/*
 * Runs beacon scanning in bursts. startScan turns on a SimpleLeScanner and takes a partial wake
 * lock, and the scanner reports batches back through onBeaconsScanned. When batches stay empty for
 * longer than scanPeriodMillis, the scan stops and a resume is scheduled after stopPeriodMillis;
 * ResumeTask then calls startScan again with the stored periods. State is 0 stopped, 1 scanning or
 * 2 paused, and startScan, stopScan and the pause branch change it while locked on this object.
 * Batches that do not trigger a pause go to the outer callback, and stopScan cancels any pending
 * resume and releases the wake lock.
 */
package com.melridex.service.scan;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;

import java.util.List;

import org.apache.log4j.Logger;

import com.melridex.motion.LogFactory;

public class IntervalScanner implements BeaconListener {
  /**
   * Created with no Looper argument, so it binds to the constructing thread's Looper, and
   * Handler-based resumes run on that thread.
   */
  private final Handler handler = new Handler();
  private final String tag = "IntervalScanner";
  private final Context context;
  private final AlarmManager alarmManager;
  final Logger logger = LogFactory.createLogger(IntervalScanner.class);
  /**
   * The constructor builds the alarm PendingIntent only when this is true, so the alarm path
   * depends on its value at construction.
   */
  private boolean useAlarm = false;
  /**
   * 0 stopped, 1 scanning, 2 paused awaiting resume; stateToString gives the log labels.
   */
  private int state = 0;
  private SimpleLeScanner scanner;
  private Runnable resumeRunnable = new ResumeTask(this);
  /**
   * These three hold the last startScan arguments and are package-private so ResumeTask can
   * restart with the same values.
   */
  long reportDelayMillis;
  long scanPeriodMillis;
  long stopPeriodMillis;
  /**
   * Wall-clock time of the last non-empty batch or last start; the idle gap that triggers a pause
   * is measured from here.
   */
  private long lastDetectTime;
  /**
   * Set only on a start from stopped, so resuming from pause keeps it and getScanDuration spans
   * pauses.
   */
  private long lastStartTime;
  private BeaconListener callback;
  private PowerManager.WakeLock wakeLock;
  private PendingIntent pendingIntent;

  /**
   * The wake lock is still held while paused, so the CPU keeps running through the Handler delay;
   * the alarm variant uses ELAPSED_REALTIME_WAKEUP at now plus stopPeriodMillis.
   */
  private void scheduleResume() {
    if (useAlarm) {
      logger.info("使用AlarmManager来实现延迟, 延迟时间:" + stopPeriodMillis + "毫秒");
      alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, this.stopPeriodMillis + SystemClock.elapsedRealtime(), this.pendingIntent);
    } else {
      logger.info("使用Handler来实现延迟, 延迟时间:" + stopPeriodMillis + "毫秒");
      handler.postDelayed(this.resumeRunnable, this.stopPeriodMillis);
    }
  }

  private void cancelResume() {
    if (this.useAlarm) {
      if (pendingIntent != null) {
        alarmManager.cancel(pendingIntent);
      }
    } else {
      handler.removeCallbacks(this.resumeRunnable);
    }
  }

  public IntervalScanner(final Context context, BeaconListener callback) {
    scanner = new SimpleLeScanner(context, this);
    this.callback = callback;
    this.context = context;
    this.alarmManager = ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    if (this.useAlarm) {
      // This instance's toString, which is not overridden here, is the key that ties the alarm
      // Intent to resumeRunnable in AlarmReceiver.
      String sender = toString();
      logger.info("IntervalScanner() -> this = " + sender);
      AlarmReceiver.addCallback(sender, this.resumeRunnable);
      final Intent it = new Intent(this.context, AlarmReceiver.class);
      it.setAction("android.intent.action.ALARMTIMER");
      it.putExtra("sender", sender);
      // FLAG_CANCEL_CURRENT cancels any existing matching PendingIntent with request code 0 before
      // a new one is created.
      pendingIntent = PendingIntent.getBroadcast(this.context, 0, it, PendingIntent.FLAG_CANCEL_CURRENT);
    }
    // 初始化电源服务
    PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    // 以PARTIAL_WAKE_LOCK模式创建一个WakeLock
    this.wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getCanonicalName());

  }

  /**
   * Any code other than 0, 1 or 2 keeps the unknown label.
   */
  public String stateToString(int state) {
    String stateString = "未知";
    switch (state) {
      case 0:
        stateString = "已停止";
        break;
      case 1:
        stateString = "扫描中";
        break;
      case 2:
        stateString = "暂停中";

    }
    return stateString;
  }

  public void stopScan() {
    // Acts only when not already stopped, and it cancels a pending resume first so a paused
    // scanner is not restarted by it later.
    synchronized (this) {
      if (state != 0) {
        logger.info("准备停止扫描, 当前状态是: " + this.stateToString(state));
        this.cancelResume();
        scanner.stopScan();
        state = 0;
        logger.info("已经停止扫描了!");
        // Wake locks count acquires by default, so this loops until fully released; startScan
        // acquires only when the lock is not held, so one pass is normal.
        while (this.wakeLock.isHeld()) {
          logger.info("尝试释放禁止CPU进入休眠的锁");
          this.wakeLock.release();
        }
        logger.info("CPU已经处于可以休眠的状态");
      } else {
        logger.warn("扫描已经停止了");
      }
    }

  }

  public void startScan(final long reportDelayMillis, final long scanPeriodMillis, final long stopPeriodMillis) {
    synchronized (this) {
      // Allowed from stopped or paused; a call while scanning only logs a warning and keeps the
      // old periods.
      if ((state == 0) || (state == 2)) {
        logger.info(
            "准备开始扫描Beacon, " + " reportDelayMillis = " + reportDelayMillis + " scanPeriodMillis = " + scanPeriodMillis
                + " stopPeriodMillis = " + stopPeriodMillis);
        // From pause, the pending resume is cancelled so it cannot trigger a second start.
        if (state == 2) {
          this.cancelResume();
          logger.warn("上次扫描状态是暂停，需要移除注册的延时启动回调函数");
        } else {
          this.lastStartTime = SystemClock.elapsedRealtime();
        }
        this.reportDelayMillis = reportDelayMillis;
        this.scanPeriodMillis = scanPeriodMillis;
        this.stopPeriodMillis = stopPeriodMillis;
        // Resetting the detect time gives each burst a full scanPeriodMillis before an empty batch
        // can pause it.
        this.lastDetectTime = System.currentTimeMillis();
        state = 1;
        // reportDelayMillis becomes the scanner's report interval, which sets how often batches
        // come back here.
        scanner.startScan(this.reportDelayMillis);
        logger.debug("已经打开扫描");
        if (!this.wakeLock.isHeld()) {
          this.wakeLock.acquire();
          logger.info("已获取禁止CPU进入休眠的锁!");
        } else {
          logger.warn("CPU已经处于禁止休眠的状态中!");
        }
      } else {
        logger.warn("已经打开了，当前状态是: " + this.stateToString(state));
      }
    }
  }

  @Override
  public void onBeaconsScanned(List list) {
    // Example: with scanPeriodMillis 10000 and the last detection at t=0, an empty batch at t=6000
    // is still forwarded, but one at t=12000 gives a 12000 ms gap, so scanning pauses and that
    // batch is not forwarded.
    if (list.size() == 0) {
      long timeNow = System.currentTimeMillis();
      if (timeNow - this.lastDetectTime > this.scanPeriodMillis) {
        // The gap check runs unlocked, so state is re-checked under the lock; only a scanning
        // instance schedules a resume, which keeps a concurrent stopScan from being undone.
        synchronized (this) {
          logger.debug(
              "已经有" + (timeNow - this.lastDetectTime) + "毫秒检测不到Beacon了，休息" + this.stopPeriodMillis + "毫秒再扫描!");
          scanner.stopScan();
          if (state == 1) {
            this.scheduleResume();
            state = 2;
            logger.debug("已经暂停扫描!");
          } else {
            logger.warn("当前是 " + this.stateToString(state) + " 状态, 不用休眠了");
          }
        }
        return;
      }
    } else {
      this.lastDetectTime = System.currentTimeMillis();
    }

    // Runs on the reporting thread, outside this object's lock.
    this.callback.onBeaconsScanned(list);
  }

  /**
   * Measured from lastStartTime, so it includes paused time; 0 when stopped.
   */
  public long getScanDuration() {
    if (this.state == 0) {
      return 0;
    }
    return SystemClock.elapsedRealtime() - this.lastStartTime;
  }

  public int getState() {
    return state;
  }
}
