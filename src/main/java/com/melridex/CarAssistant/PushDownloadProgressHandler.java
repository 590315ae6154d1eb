package com.melridex.CarAssistant;

import android.app.Notification;
import android.os.Handler;
import android.os.Message;

class PushDownloadProgressHandler extends Handler {
	final DiaodaoPushService service;

	PushDownloadProgressHandler(DiaodaoPushService service) {
		super();
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			// bytesRead accumulates, so each message's obj must be an Integer increment; a
			// null obj throws on unboxing.
			service.notificationBuilder.setContentTitle("下载中").setProgress(service.totalBytes,
					(service.bytesRead += (int) msg.obj), false);
			Notification notification = service.notificationBuilder.build();
			// Clearing the sound and zeroing the vibration pattern keep repeated progress updates
			// silent.
			notification.sound = null;
			notification.vibrate = new long[] { 0L, 0L, 0L, 0L };
			// Reusing notificationId updates the same notification instead of adding new ones.
			service.notificationManager.notify(service.notificationId,
					notification);
			break;
		default:
			break;
		}
	}

}
