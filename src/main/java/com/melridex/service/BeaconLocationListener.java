/*
 * Receives AMap location fixes on behalf of BeaconService and decides whether the service may shut
 * down for the estimated travel time to the nearest parking site. Each AMap fix stops locating at
 * once and asks the locator for the distance. The service then either stops ranging and itself,
 * or, while the motion type is 4, posts message 10000 so ServiceMessageHandler starts locating
 * again 900000 ms later. Plain Location and provider callbacks only log.
 */
package com.melridex.service;

import android.location.Location;
import android.location.LocationProvider;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;

class BeaconLocationListener implements AMapLocationListener {
	final BeaconService service;

	BeaconLocationListener (final BeaconService service) {
		this.service = service;
	}

	@Override
	public void onLocationChanged(Location location) {
		service.logger.info("aMapLocationListener -> Location("
				+ location.getLongitude() + ", " + location.getLatitude()
				+ ")");
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		try {
			service.logger.info("aMapLocationListener -> AMapLocation("
					+ location.getLongitude() + ", " + location.getLatitude()
					+ ") Provider = " + location.getProvider() + " Accuracy = "
					+ location.getAccuracy() + " ErrorCode = "
					+ location.getAMapException().getErrorCode() + " Time = "
					+ location.getTime());
			// 获取到经纬度后，立刻停止这次定位。
			service.gpsLocator.stopLocating(service.locationListener);

			// Error code 0 is the success case; any other code only logs the message and leaves
			// locating stopped, with nothing scheduled here.
			if (location.getAMapException().getErrorCode() == 0) {
				// distanceToParking returns 0 when there are no mall records or the fix is near
				// zero, which falls into the short-distance branch below.
				long distance = service.gpsLocator.distanceToParking(location);
				service.logger.info("aMapLocationListener -> distance = "
						+ distance + " 米");
				// 按每秒20米估算到达停车场所需的秒数
				long timeInterval = distance / 20;
				service.logger.info("aMapLocationListener -> sleepGap = "
						+ timeInterval + " 秒");
				// The time test needs at least 6020 m, since 6020 / 20 = 301 s, so the distance
				// test never decides alone. For example, 10000 m gives 500 s, and the service is
				// restarted after 500000 ms.
				if (distance > 1000 && timeInterval * 1000 > 300000) {
					service.stopRangingAndMotionTracking(timeInterval*1000);
					service.stopSelf();
					return;
				} else {
					service.logger.warn("aMapLocationListener -> 距离或时间太短不能退出BeaconService!");
					// A null state, or a type other than 4, schedules nothing, so locating stays
					// off until something else restarts it.
					MotionState motionState = service.motionStateTracker.getLastState();
					if (motionState != null
							&& motionState.getType() == 4) {
						service.handler.sendEmptyMessageDelayed(
								10000,
								900000);
						service.logger
								.warn("aMapLocationListener -> 由于当前处于开车状态 900 秒后，再获取一次试一下。（最小距离限制:1000米,最小时间限制:300秒)");
					}
				}
			} else {
				service.logger.warn("aMapLocationListener -> 定位有异常 : "
						+ location.getAMapException().getErrorMessage());
			}
		} catch (Exception ex) {
			// Any exception thrown while reading the fix or calling the service is caught and
			// passed to OutputFatalErrorInfo, so none reaches the SDK callback.
			service.OutputFatalErrorInfo(ex);
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		String status_desc = "未知";
		// Status codes outside the three LocationProvider constants keep the default description.
		switch (status) {
		case LocationProvider.AVAILABLE:
			status_desc = "可用";
			break;
		case LocationProvider.OUT_OF_SERVICE:
			status_desc = "无服务";
			break;
		case LocationProvider.TEMPORARILY_UNAVAILABLE:
			status_desc = "暂不可用";
			break;
		default:
			break;
		}
		String msg = "状态: " + provider + " " + status_desc;
		service.logger.info("aMapLocationListener -> " + msg);
	}
}
