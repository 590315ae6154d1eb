/*
 * Handles the service's messages on the given Looper. What 10000 starts GPS locating unless the
 * locator already runs. What 10001 records the car position and reports the outcome to the
 * RecordParkingPositionCallback carried in msg.obj. Other codes are ignored, and any exception,
 * including a RemoteException from the callback, goes to OutputFatalErrorInfo.
 */
package com.melridex.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class ServiceMessageHandler extends Handler {
	final BeaconService service;

	public ServiceMessageHandler(BeaconService beaconService, Looper looper) {
		super(looper);
		service = beaconService;
	}

	@Override
	public void handleMessage(Message msg) {
		try {
			switch (msg.what) {
			// 获取GPS位置信息
			case 10000: {
				// Checking isStarted keeps a delayed 10000 message from restarting a locator that
				// is already running.
				if (!service.gpsLocator.isStarted()) {
					service.logger.info("MyHandler -> 开始获取GPS位置信息了!");
					service.gpsLocator.startLocating(service.locationListener);
				} else {
					service.logger.warn("MyHandler -> 已经在获取GPS位置信息了!");
				}
			}

				break;
			// 手动记录车位
			case 10001: {
				service.logger.info("MyHandler -> MSG_SAVE_PARKING_POSITION");

				RecordParkingPositionCallback callback = (RecordParkingPositionCallback) msg.obj;
				// recordCarPosition runs only when a callback was supplied; without one nothing is
				// recorded.
				if (callback != null) {
					if (service.recordCarPosition(false)) {
						service.logger.info("MyHandler -> 手动记录车位成功!");
						callback.onRecordSuccess();
					} else {
						service.logger.info("MyHandler -> 手动记录车位失败!");
						// A failed record always reports error code 0.
						callback.onRecordFailure(0);
					}
				} else {
					service.logger
							.warn("MyHandler -> 手动记录车位的回调函数为空!");
				}
			}
				break;
			default:
				break;
			}
		} catch (Exception ex) {
			service.OutputFatalErrorInfo(ex);
		}
	}
}
