/*
 * Wraps the AMap location proxy to start and stop periodic fixes for a listener, and computes how
 * far a fix lies from the nearest stored mall record. startLocating creates the proxy lazily, and
 * stopLocating destroys it and clears the field. isStarted therefore reports whether a proxy
 * exists, and these three methods share the instance lock. distanceToParking reads mall
 * coordinates from the local database on every call through loadMallRecords.
 */
package com.melridex.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

import java.util.List;

import org.apache.log4j.Logger;

import com.melridex.motion.LogFactory;
import com.melridex.service.database.CarLocateDao;
import com.melridex.service.database.CarLocateDbHelper;
import com.melridex.service.database.MallRecord;

/**
 * 用于用户获取GPS定位坐标，采用高德地图的SDK实现。
 * 
 */
public class ParkingLocationManager {

	private final Logger logger;
	private LocationManagerProxy locationManager = null; // amap定位服务代理类
	private AMapLocation lastLocation = null;
	private Context context = null;

	public ParkingLocationManager(final Context context) {
		logger = LogFactory.createLogger(ParkingLocationManager.class);
		this.context = context;
	}

	/**
	 * 计算GPS到停车场的距离,返回的距离是相对最近的那个
	 * 
	 * @param location
	 * @return
	 */
	public long distanceToParking(AMapLocation location) {
		// 0 doubles as the not-yet-set marker and as the result when there are no records or the
		// fix is unusable.
		long distanceToParking = 0;

		List<MallRecord> mallRecords = loadMallRecords();
		if (mallRecords == null || mallRecords.size() <= 0) {
			return distanceToParking;
		}

		// A latitude or longitude below 0.0001, including any negative value, is treated as no fix
		// and yields 0.
		if (location == null || location.getLatitude() < 0.0001
				|| location.getLongitude() < 0.0001) {
			return distanceToParking;
		}

		for (MallRecord mallRecord : mallRecords) {
			double latD = Double.valueOf(mallRecord.getLatitude());
			double lngD = Double.valueOf(mallRecord.getLongitude());
			// Location.distanceBetween writes the distance in metres into results[0]; the other
			// slots hold bearings and are unused.
			float[] results = new float[5];
			Location.distanceBetween(location.getLatitude(),
					location.getLongitude(), latD, lngD, results);

			long distance = Math.round(results[0]);
			// A computed distance of exactly 0 looks unset, so a later record replaces it: records
			// at 0 m and 300 m yield 300.
			if (0 == distanceToParking || distance < distanceToParking) {
				distanceToParking = distance;
			}
		}

		return distanceToParking;
	}

	/**
	 * 在后台开始定位的功能，需要有Callback函数，这里使用了同步函数。
	 */
	public synchronized void startLocating(AMapLocationListener listener) {
		logger.info("MelriDexLocationManager : startLocation ...");
		if (locationManager == null) {
			// Reused across calls until stopLocating clears it, so repeated starts do not create a
			// second proxy.
			locationManager = LocationManagerProxy.getInstance(this.context);
		}
		// 混合定位中包含gps
		locationManager.setGpsEnable(true);

		// 每1000毫秒、最小变化1米更新一次位置
		locationManager.requestLocationData("lbs", 1000, 1.0f, listener);
	}

	/**
	 * 返回当前是否已经启动了GPS定位了
	 * 
	 * @return
	 */
	public synchronized boolean isStarted() {
		return (locationManager != null);
	}

	/**
	 * Opens a new helper and a writable database on the calling thread at every call, and closes
	 * them once the records are read.
	 */
	public List<MallRecord> loadMallRecords() {
		CarLocateDbHelper helper = new CarLocateDbHelper(context,
				"melridexCarLocate-db", null);
		SQLiteDatabase db = helper.getWritableDatabase();
		CarLocateDao recordDao = new CarLocateDao(db);
		List<MallRecord> mallRecords = recordDao.getMallSession().getMallDataDao()
				.loadAll();
		helper.close();
		return mallRecords;
	}

	/**
	 * 停止后台定位
	 */
	public synchronized void stopLocating(AMapLocationListener listener) {
		logger.info("MelriDexLocationManager : stopLocation ...");
		// Stopping when not started does nothing; afterwards isStarted is false and the next
		// startLocating builds a fresh proxy.
		if (locationManager != null) {
			locationManager.removeUpdates(listener);
			locationManager.destory();
			locationManager = null;
		}
	}
}
