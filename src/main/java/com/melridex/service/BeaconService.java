/*
 * A background service that turns motion-state changes into timed Bluetooth beacon scans, and
 * saves a queued beacon snapshot as the car's parking position when a drive or a stationary period
 * ends in walking. onStateChanged starts or stops the interval scanner and posts delayed tasks on
 * a handler that runs on its own thread. Scan results arrive in onBeaconsScanned and are handed to
 * a resolver task on a thread pool. processBeaconList keeps the beacons that match plpRegion and
 * queues them as a timestamped batch. recordCarPosition later takes a batch from that queue and
 * checks majorId against the mall records in the local database. It then writes the beacons to
 * that database and the save details to shared preferences, while bound clients get beacon lists
 * through a remote callback list.
 */
package com.melridex.service;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.amap.api.location.AMapLocationListener;
import com.melridex.motion.LogFactory;
import com.melridex.motion.MotionDetector;
import com.melridex.motion.MotionManager;
import com.melridex.motion.StateListener;
import com.melridex.service.database.BeaconBaseUnitDao;
import com.melridex.service.database.CarLocateDao;
import com.melridex.service.database.CarLocateDbHelper;
import com.melridex.service.database.MallRecord;
import com.melridex.service.scan.BeaconData;
import com.melridex.service.scan.BeaconListener;
import com.melridex.service.scan.BluetoothReceiver;
import com.melridex.service.scan.BluetoothStateListener;
import com.melridex.service.scan.IntervalScanner;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.Region;
import org.apache.log4j.Logger;

@TargetApi(Build.VERSION_CODES.ECLAIR)
public class BeaconService extends Service implements StateListener,
		BluetoothStateListener, BeaconListener {

	/**
	 * Created in onCreate with this service for both constructor arguments; it is started only by
	 * startCarPositionScan and stopped by stopCarPositionScan, onBluetoothOff and onDestroy.
	 */
	IntervalScanner scanner;

	NearBeaconsFinder nearBeaconsFinder;

	/* Beacon 相关操作 */
	org.altbeacon.beacon.BeaconParser beaconParser;
	/**
	 * Matches beacons by their first identifier only, because the other two identifiers are null;
	 * processBeaconList keeps only the beacons this region matches.
	 */
	Region plpRegion;
	private Region entryRegion;
	ParkingLocationManager gpsLocator = null;

	private MotionDetector motionDetector;

	Handler handler;

	/**
	 * Loaded from the preference key AppTracking_State in initService, defaulting to 0, and set to
	 * 3 after a car position is saved.
	 */
	int appTrackingState;

	/**
	 * Major value of the first plpRegion beacon in the latest list that contained one; a list
	 * without matches leaves it unchanged. It is compared with mall records and stored as
	 * locationMajor when saving.
	 */
	private long majorId = 0;

	/* 计数用服务绑定数量 */
	private int bindCount = 0;

	int wakeCount = 0;

	/**
	 * Holds one timestamped batch per processed list, empty lists included; recordCarPosition
	 * picks a batch from it and then resets it.
	 */
	private BeaconFrequencyQueue plpBeaconsQueue;

	private boolean updatingFlag = false;

	/**
	 * Cleared when a change to driving starts a scan, and set by stopRangingAndMotionTracking.
	 */
	boolean isStopping = false;

	/**
	 * The scanner is stopped only when both this flag and scanningForNavigation are false.
	 */
	private boolean scanningForCarPosition = false;

	private boolean scanningForNavigation = false;

	final Logger logger = LogFactory.createLogger(BeaconService.class);

	/**
	 * Registered remote clients; notifyScanedRecords broadcasts to them, and onDestroy kills the
	 * list so later broadcasts reach no one.
	 */
	RemoteCallbackList callbacks = new RemoteCallbackList();

	private List scanRecords = new ArrayList();

	/**
	 * Appended with a timestamped state on each motion change and cleared after a successful save;
	 * its verify methods decide whether a change to walking may lead to recording.
	 */
	VehicleMotionHistory motionStateTracker = new VehicleMotionHistory();

	/**
	 * Posted with a 2000 ms delay or run directly from onStateChanged, and removed when walking
	 * turns back into driving.
	 */
	private Runnable recordCarTask = new DelayedRecordTask(this);

	/**
	 * Posted 1000 ms after driving turns stationary, and removed as soon as the state leaves
	 * stationary.
	 */
	private Runnable checkStaticScanTask = new ParkingStopChecker(this);

	AMapLocationListener locationListener = new BeaconLocationListener(this);

	@Override
	public void onCreate() {
		// All setup runs inside one try, so a failure is appended to the error file instead of
		// crashing the service; fields assigned after the failing step stay null.
		try {
			logger.info("BeaconService .... onCreate ++++  this = " + this);

			/* 恢复service中记录的变量,从共享存储 */
			initService();
			registerBluetoothReceiver();
			// init service handler thread
			HandlerThread msgQueueThread = new HandlerThread("MsgQueueThread");
			msgQueueThread.start();
			this.handler = new ServiceMessageHandler(this,
					msgQueueThread.getLooper());

			/* Beacon转Distace所需要的参数 在打开定位之前赋值 */
			Beacon.setDistanceCalculator(new org.altbeacon.beacon.distance.ModelSpecificDistanceCalculator(this, DistanceConfig.getDistanceUrl()));

			/* BEACON 区域初始化 */
			org.altbeacon.beacon.Identifier plp = org.altbeacon.beacon.Identifier.parse("7C711E3C-E501-A373-1EC0-E4DCD5510C9F");
			// The distance calculator is a static setting on Beacon, so it must be set before any
			// scan produces beacons whose distance is read.
			plpRegion = new Region("plpRegion", plp, null, null);

			org.altbeacon.beacon.Identifier entry = org.altbeacon.beacon.Identifier.parse("F86FC808-2054-ED8A-BD90-B501E090D5A6");
			entryRegion = new Region("entryRegion", entry, null, null);

			/* Beacon频率 相关 */
			plpBeaconsQueue = new BeaconFrequencyQueue();

			beaconParser = new org.altbeacon.beacon.AltBeaconParser();

			scanner = new IntervalScanner(this, this);
			nearBeaconsFinder = new NearBeaconsFinder(this);
			motionDetector = new MotionManager(this);
			// The listener is set before start, so the first state change already reaches
			// onStateChanged.
			motionDetector.setStateListener(this);
			motionDetector.start();

			gpsLocator = new ParkingLocationManager(this);
		} catch (Exception e) {
			OutputFatalErrorInfo(e);
		}
	}

	private void initService() {
		logger.info("BeaconService .... initService ++++  this = " + this);
		// Called before the handler and scanner exist, so it only reads stored state.
		SharedPreferences carInfo = getPreferences(getApplicationContext());
		/* app跟随用户记录车位功能的状态 */
		appTrackingState = carInfo.getInt("AppTracking_State", 0);
	}

	public void registerBluetoothReceiver() {
		BluetoothReceiver receiver = BluetoothReceiver.getInstance();
		receiver.addListener(this);
		// The receiver is a shared instance, so onDestroy both removes this listener and
		// unregisters the receiver.
		registerReceiver(receiver, new IntentFilter(
				"android.bluetooth.adapter.action.STATE_CHANGED"));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		logger.info("BeaconService .... onStartCommand ++++ flags = " + flags
				+ " startId = " + startId + " intent = " + intent);

		// START_STICKY asks the system to recreate the service after it is killed, in which case
		// intent may be null; the intent, including any wakeup extra, is only logged here.
		return START_STICKY;
	}

	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public void onDestroy() {
		logger.info("BeaconService .... onDestroy ++++ ");

		logger.info("关闭Motion检测");
		// Motion detection stops first, so no state change can start a scan or post to the handler
		// after the looper quits below.
		motionDetector.stop();
		scanner.stopScan();
		// Quitting the looper discards pending work such as recordCarTask, checkStaticScanTask and
		// message 10000.
		this.handler.getLooper().quit();
		this.callbacks.kill();
		BluetoothReceiver receiver = BluetoothReceiver.getInstance();
		receiver.removeListener(this);
		unregisterReceiver(receiver);

		MobclickAgent.onEvent(this, "applicationWillTerminate");

		logger.info("----- 啦啦啦!!!服务已经退出完毕了! -----");
	}

	@Override
	public void onBluetoothOn(String tag) {
		logger.info("onBluetoothOn ++++");
	}

	@Override
	public void onBluetoothOff(String tag) {
		logger.info("onBluetoothOff !!!! tag = " + tag);
		// Stops the scanner but leaves scanningForCarPosition as it was.
		scanner.stopScan();
	}

	void startCarPositionScan(long delay) {
		logger.info("startScanForSaveCarPosition -> mScanForSaveCarPosition = "
				+ scanningForCarPosition + " mScanForNavigation = "
				+ scanningForNavigation);
		scanningForCarPosition = true;
		// Sets the flag and starts the scanner after delay ms, passing 5000 and 10000 as its other
		// two timing arguments.
		scanner.startScan(delay, 5000L, 10000L);
	}

	final void stopCarPositionScan() {
		scanningForCarPosition = false;
		logger.info("stopScanForSaveCarPosition -> mScanForSaveCarPosition = "
				+ scanningForCarPosition + " mScanForNavigation = "
				+ scanningForNavigation);
		// Because the car flag was just cleared, this stops the scanner only when no navigation
		// scan is active.
		if (!scanningForCarPosition && !scanningForNavigation) {
			scanner.stopScan();
		}
	}

	/* 运动状态: 1 静止, 2 步行, 4 开车 */
	@Override
	public void onStateChanged(int newState, int prevState) {
		// States follow the comment above: stationary or walking to driving starts a scan 1000 ms
		// later, and driving or stationary to walking records only after the history check passes.
		// Driving to stationary arms the stop checker, and other changes do nothing in this chain.
		// Example: 4 -> 2 with a valid history starts a scan after 1500 ms and runs recordCarTask
		// after 2000 ms.
		try {
			String strState = MotionManager.activityName(prevState) + " -> "
					+ MotionManager.activityName(newState);
			logger.warn("onStatusChanged " + strState);

			// step 1. push new state into motion state tracker
			this.motionStateTracker.addState(new MotionState(System
					.currentTimeMillis(), newState));

			// step 2. trigger or stop beacon scanner based by motion detector
			if (prevState == 1 && newState == 4) {
				logger.info("onStatusChanged -> 由 静止状态 -> 开车状态 打开蓝牙扫描。");
				isStopping = false;
				this.startCarPositionScan(1000L);
			} else if (prevState == 2 && newState == 4) {
				logger.info("onStatusChanged -> 由 步行状态 -> 开车状态 先取消延时记录车位回调任务，再打开蓝牙扫描。");
				isStopping = false;
				// Drops a recordCarTask still pending from an earlier change to walking, so it
				// does not run during the new drive.
				this.handler.removeCallbacks(recordCarTask);
				this.startCarPositionScan(1000L);
			} else if (prevState == 4 && newState == 2) {
				if (this.motionStateTracker.verifyVehicleToWalk()) {
					logger.info("onStatusChanged -> 由 开车状态 -> 步行状态 之前的开车状态是合理的,先确保扫描一会儿，在考虑记录车位。");
					int scanState = this.scanner.getState();
					logger.info("onStatusChanged -> 当前的扫描状态: "
							+ this.scanner.stateToString(scanState));
					this.startCarPositionScan(1500L);
					// recordCarTask runs 2000 ms from now, which is 500 ms after the scan's 1500
					// ms start delay.
					this.handler.postDelayed(recordCarTask, 2000L);
				} else {
					logger.info("onStatusChanged -> 由 开车状态 -> 步行状态 之前的开车状态是不合理的,停止扫描不记录车位。");
					// A failed history check ends the car-position scan without recording.
					this.stopCarPositionScan();
				}
			} else if (prevState == 1 && newState == 2) {
				if (this.motionStateTracker.verifyStationaryToWalk()) {
					logger.info("onStatusChanged -> 由 静止状态 -> 步行状态 之前的开车状态是合理的,下面要考虑记录车位。");
					int scanState = this.scanner.getState();
					logger.info("onStatusChanged -> 当前的扫描状态: "
							+ this.scanner.stateToString(scanState));

					// Scanner states 0 and 2 get a fresh scan first; any other state runs
					// recordCarTask at once on the calling thread.
					if (scanState != 2 && scanState != 0) {
						logger.info("onStatusChanged -> 开始记录车位");
						this.recordCarTask.run();
					} else {
						logger.info("onStatusChanged -> 先打开扫描一会儿，再开始记录车位");

						this.startCarPositionScan(1500L);
						this.handler.postDelayed(recordCarTask, 2000L);
					}
				} else {
					logger.info("onStatusChanged -> 由 静止状态 -> 步行状态 之前的开车状态是不合理的,停止扫描不记录车位。");
					this.stopCarPositionScan();
				}
			} else if (prevState == 2 && newState == 1) {
				// 步行 -> 静止 不做处理
			} else if (prevState == 4 && newState == 1) {
				logger.info("onStatusChanged -> 由 开车状态 -> 静止状态 开始检测静止时扫描的时间，避免一直在静止状态下做无用的扫描。");
				// Runs checkStaticScanTask on the handler thread 1000 ms later unless the state
				// leaves stationary before then.
				this.handler.postDelayed(checkStaticScanTask, 1000L);
			}

			// Checked after the branch chain, so a 1 -> 2 or 1 -> 4 change also cancels any
			// pending stop check.
			if (prevState == 1) {
				logger.info("onStatusChanged -> 静止状态改变到其他状态的时候，停止检测是否有长时间的静止扫描!");
				this.handler.removeCallbacks(checkStaticScanTask);
			}

			// hasMessages keeps at most one message 10000 pending, and it is queued only while the
			// GPS locator is not started; ServiceMessageHandler receives it.
			if (newState == 4 && !gpsLocator.isStarted()
					&& !this.handler.hasMessages(10000)) {
				logger.info("onStatusChanged -> 1秒后开始获取GPS位置信息。");
				this.handler.sendEmptyMessageDelayed(10000, 1000);
			}

		} catch (Exception e) {
			OutputFatalErrorInfo(e);
		}
	}

	void stopRangingAndMotionTracking(long delay) {
		// Sets the flag and schedules a restart alarm only; scanning and motion tracking are not
		// stopped in this method.
		isStopping = true;

		logger.info("stopRangingAndMotionTracking : 开始停止BeaconService!");

		Intent wakeUp = new Intent();
		wakeUp.setClassName(this, BeaconService.class.getName());
		wakeUp.putExtra("wakeup", true);
		// FLAG_CANCEL_CURRENT cancels any operation this method created before, so only the newest
		// alarm restarts the service; ELAPSED_REALTIME_WAKEUP fires after delay ms even if the
		// device sleeps.
		PendingIntent mWakeUpOperation = PendingIntent.getService(this, 0,
				wakeUp, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + delay,
				mWakeUpOperation);
		logger.info("stopRangingAndMotionTracking : "
				+ delay / 1000
				+ " 秒后再启动! mWakeUpOperation = " + mWakeUpOperation);
	}

	private void sendNotification(boolean carSaved) {
		String message = "您的车所停位置已记录，点击查看。";
		if (!carSaved) {
			message = "您已离开Beacon区域";
		}
		logger.info("CheckMotion: BeaconReferenceApplication : sendNotification : "
				+ message);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
				.setContentTitle(getResources().getString(com.melridex.CarAssistant.R.string.app_name))
				.setContentText(message).setSmallIcon(com.melridex.CarAssistant.R.drawable.app_icon);
		builder.setSound(Uri.parse("android.resource://" + getPackageName() + "/"
				+ com.melridex.CarAssistant.R.raw.subtle));
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		stackBuilder.addNextIntent(new Intent(
				"com.melridex.CarAssistant.OutsideActivity"));
		builder.setContentIntent(stackBuilder.getPendingIntent(0,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Uses the fixed id 1, so each new notification replaces the previous one.
		notificationManager.notify(1, builder.build());
	}

	final void sendBeaconBroadcast() {
		sendBroadcast(new Intent("com.melridex.CarAssistant.BEACON_ACTION"));
	}

	/**
	 * Synchronized because a RemoteCallbackList allows only one broadcast at a time between
	 * beginBroadcast and finishBroadcast.
	 */
	final synchronized void notifyScanedRecords(List beacons) {
		logger.debug("notifyScanedRecords -> beacons.size() = "
				+ beacons.size());
		// count is a snapshot of the registered clients; clients registered during the loop wait
		// for the next broadcast.
		int count = callbacks.beginBroadcast();
		for (int i = 0; i < count; i++) {
			try {
				if (callbacks.getBroadcastItem(i) != null) {
					((ServiceCallback) callbacks.getBroadcastItem(i))
							.onListChanged(beacons);
				}
			} catch (RemoteException e) {
				// A client that fails remotely is skipped, and the rest still receive the list.
				e.printStackTrace();
			}
		}
		callbacks.finishBroadcast();
	}

	protected void processBeaconList(List<Beacon> beaconList) {
		logger.debug("processSortPlpRecords : beaconList.size = "
				+ beaconList.size());
		List<BeaconBaseUnit> entryList = new ArrayList<BeaconBaseUnit>();
		List<BeaconBaseUnit> plpList = new ArrayList<BeaconBaseUnit>();
		boolean fMajorUpdated = false;

		// Only plpRegion beacons are kept, and majorId comes from the first match. Example:
		// matches with majors 12 then 15 set majorId to 12.
		for (Beacon beacon : beaconList) {
			if (plpRegion != null && plpRegion.matchesBeacon(beacon)) {
				plpList.add(new BeaconBaseUnit(beacon));
				if (!fMajorUpdated) {
					fMajorUpdated = true;
					this.majorId = beacon.getId2().toInt();
				}
			}
		}

		logger.debug("mMajorId = " + this.majorId + ", fMajorUpdated = "
				+ fMajorUpdated);

		sortPlpRecords(entryList, plpList);
	}

	protected void sortPlpRecords(List<BeaconBaseUnit> entryList,
			List<BeaconBaseUnit> plpList) {
		logger.debug("processSortPlpRecords : entryList.size = "
				+ entryList.size() + " plpList.size = " + plpList.size());
		ScanBatch beaconRecordsObject = null;
		// Update PLP Beacon收集 每次Scan 全部记录
		if (plpList.size() <= 0) {
			beaconRecordsObject = new ScanBatch(System.currentTimeMillis(),
					new ArrayList<BeaconBaseUnit>());
			this.plpBeaconsQueue.enqueueSnapshot(beaconRecordsObject);
			// Checks the old value, so on the seventh empty batch in a row (old value 6) the
			// counter goes back to 0.
			if (this.emptyRounds++ > 5) {
				this.emptyRounds = 0;
			}
		} else {
			// 从大到小
			Collections.sort(plpList, new RssiComparator());

			beaconRecordsObject = new ScanBatch(System.currentTimeMillis(),
					plpList);
			this.plpBeaconsQueue.enqueueSnapshot(beaconRecordsObject);
			// Any non-empty batch resets the empty-batch counter.
			this.emptyRounds = 0;
		}

		logger.trace("processSortPlpRecords : enum plpList ....");
		for (BeaconBaseUnit entry : plpList) {
			logger.trace("processSortPlpRecords : minor=" + entry.getMajor()
					+ ",  rssi = " + entry.getMinor() + ", distance = "
					+ entry.getDistance());
		}

		logger.debug("processSortPlpRecords : mTimeStamp = "
				+ beaconRecordsObject.timestamp
				+ " plpBeaconsQueue.size() ="
				+ this.plpBeaconsQueue.size());
	}

	/**
	 * MODE_MULTI_PROCESS makes other processes that use this file see changes when they reopen it.
	 */
	public static SharedPreferences getPreferences(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				"BeaconServicePerf", Context.MODE_MULTI_PROCESS);
		return preferences;
	}

	public boolean recordCarPosition(boolean automatic) {
		boolean fResult = false;
		// Ends the car-position scan first, even when nothing ends up saved.
		stopCarPositionScan();
		// With an empty queue it returns false without checking time or malls.
		if (this.plpBeaconsQueue.size() > 0) {
			if (automatic) {
				SharedPreferences carInfo = getPreferences(getApplicationContext());
				long currentTime = System.currentTimeMillis();
				long lastCarLocateTime = carInfo.getLong("lastCarLocateTimeStamp", 0);
				// Automatic saves are refused within 300000 ms (5 minutes) of the last save, and
				// manual calls skip this check. Example: a last save at 1000000 and now at 1200000
				// gives 200000 < 300000, so it returns false.
				if (currentTime - lastCarLocateTime < 300000) {
					logger.warn("距离上次记录车位的时间小于5分钟,直接退出不记录车位了. currentTime="
							+ currentTime + " lastCarlocateTime=" + lastCarLocateTime);
					return fResult;
				}
			}

			/* 只有存在该商场室内地图数据时才记录车位 */
			boolean fMallFound = false;
			// Reloads every mall record from the database on each call; a match needs the stored
			// major id to equal majorId as a long.
			Iterator<MallRecord> iterator = loadMallRecords().iterator();
			while (iterator.hasNext()) {
				long mallMajor = Long.valueOf(iterator.next().getMajorId());
				if (this.majorId == mallMajor) {
					fMallFound = true;
					break;
				}
			}
			if (!fMallFound) {
				logger.warn("没有MajorId=" + this.majorId
						+ "的商场的室内地图数据，所以不记录车位!");
			}

			// Because && short-circuits, saveCarPosition runs only when a mall matched.
			if (fMallFound && saveCarPosition()) {
				this.motionStateTracker.clear();
				appTrackingState = 3;
				if (automatic) {
					sendNotification(true);
				}
				MobclickAgent.onEvent(getApplicationContext(), "getCarLocation");
				fResult = true;
			} else {
				fResult = false;
			}
			// The queue is cleared after any attempt that passes the time check, saved or not, so
			// the next save needs fresh batches.
			this.plpBeaconsQueue.resetQueue();
			logger.info("已经清空了plpBeaconsQueue队列");
			return fResult;
		}
		logger.warn("plpBeaconsQueue队列为空，无法记录车位!");
		return false;
	}

	private boolean saveCarPosition() {
		logger.info("saveCarPosition ++++ ");
		boolean fResult = false;

		logger.info("saveCarPosition -> plpBeaconsQueue.size() = "
				+ this.plpBeaconsQueue.size());

		if (this.plpBeaconsQueue != null && this.plpBeaconsQueue.size() > 0) {
			ScanBatch beaconRecordsObject = this.plpBeaconsQueue
					.selectParkingSnapshot();

			// The queue may return no batch even when it is non-empty; the save then fails.
			if (beaconRecordsObject != null) {
				logger.error("saveCarPosition -> mTimeStamp = "
						+ beaconRecordsObject.timestamp
						+ " beaconRecordsObject.mBeacons.size() = "
						+ beaconRecordsObject.beaconList.size());

				for (BeaconBaseUnit entry : beaconRecordsObject.beaconList) {
					logger.error("saveCarPosition -> minor = "
							+ entry.getMajor() + " rssi = " + entry.getMinor()
							+ " distance = " + entry.getDistance());
				}

				logger.warn("saveCarPosition -> mMajorId: " + this.majorId);
				// An empty batch writes nothing, so a queue holding only empty batches cannot
				// produce a save.
				if (beaconRecordsObject.beaconList.size() > 0) {
					/* 数据写入数据库 */
					saveBeaconRecords(beaconRecordsObject);

					/* 记录保存 判断找车成功的flag */
					SharedPreferences carInfo = getPreferences(getApplicationContext());
					// Stores the save time read by the 5-minute check, copies lastEnterArea into
					// lastCarLocateEnterPLPTime, and records the major id and a save flag of 1;
					// commit writes synchronously.
					SharedPreferences.Editor editor = carInfo.edit();
					editor.putLong("lastCarLocateTimeStamp", System.currentTimeMillis());
					long lastEnterArea = carInfo.getLong("lastEnterArea", 0);
					editor.putLong("lastCarLocateEnterPLPTime", lastEnterArea);

					editor.putLong("locationMajor", this.majorId);
					editor.putInt("MBS_CAR_SAVE_STATE", 1);
					editor.commit();// 提交修改
					fResult = true;
				} else {
					logger.error("saveCarPosition -> 保存车位失败,原因是要保存的Beacon列表为空！");
				}
			} else {
				logger.error("saveCarPosition -> getFirstValidPlpObject() 函数返回空");
			}

		}

		logger.info("saveCarPosition ----  fResult =" + fResult);

		return fResult;
	}

	/**
	 * 保存搜索到beacon列表
	 * 
	 * @param beaconObject
	 */
	private void saveBeaconRecords(ScanBatch beaconObject) {
		SQLiteDatabase db = new CarLocateDbHelper(this, "melridexCarLocate-db", null)
				.getWritableDatabase();
		BeaconBaseUnitDao beaconRecordDao = new CarLocateDao(db).getBeaconSession()
				.getBeaconBaseUnitDao();
		// Deleting first means the table holds only the beacons of this one batch.
		beaconRecordDao.deleteAll();
		for (int i = 0; i < beaconObject.beaconList.size(); i++) {
			beaconRecordDao.insert(beaconObject.beaconList.get(i));
		}
		db.close();
	}

	public List<MallRecord> loadMallRecords() {
		CarLocateDbHelper carLocateDbHelper = new CarLocateDbHelper(this, "melridexCarLocate-db", null);
		SQLiteDatabase db = carLocateDbHelper.getReadableDatabase();
		CarLocateDao dao = new CarLocateDao(db);
		List<MallRecord> mallRecords = dao.getMallSession().getMallDataDao().loadAll();
		// Closing the helper closes the database it opened; the loaded list is returned after
		// that.
		carLocateDbHelper.close();
		return mallRecords;
	}

	/**
	 * Appends a timestamp header and the stack trace to CarLocator/error.txt on external storage;
	 * if the folder is missing or a write fails, it only logs the failure.
	 */
	void OutputFatalErrorInfo(Exception e) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS");
		String path = Environment.getExternalStorageDirectory().toString()
				+ File.separator + "CarLocator/error.txt";
		String header = "[" + format.format(Long.valueOf(System.currentTimeMillis())) + "]\n";
		try {
			FileOutputStream fileStream = new FileOutputStream(path, true);
			PrintStream printStream = new PrintStream(fileStream, true);
			printStream.write(header.getBytes());
			e.printStackTrace(printStream);
			printStream.append('\n');
			printStream.flush();
			printStream.close();
			fileStream.flush();
			fileStream.close();
		} catch (FileNotFoundException e1) {
			logger.error("OutputFatalErrorInfo -> 保存错误log失败: " + e1.toString());
		} catch (IOException e1) {
			logger.error("OutputFatalErrorInfo -> 保存错误log失败: " + e1.toString());
		}
	}

	/**
	 * Counts consecutive empty batches; any non-empty batch resets it, and sortPlpRecords wraps it
	 * back to 0.
	 */
	int emptyRounds = 0;

	@Override
	public void onBeaconsScanned(List beacons) {
		logger.debug("onBatchLeScan : results.size() = " + beacons.size());
		// The scanner's list is copied before it is handed to the thread pool, so later changes to
		// the caller's list do not reach the task.
		new BeaconResolveTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new List[]{new ArrayList<BeaconData>(beacons)});
	}

	@Override
	public IBinder onBind(Intent intent) {
		logger.debug("BeaconService .... onBind ++++ ");
		return this.binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		logger.debug("BeaconService .... onUnbind  ++++ ");
		// Returning false means onRebind is not called when clients bind again.
		this.bindCount--;
		return false;
	}

	/**
	 * Returned by onBind to every client; RemoteServiceImpl receives this service to act on.
	 */
	private final RemoteServiceStub binder = new RemoteServiceImpl(this);

}
