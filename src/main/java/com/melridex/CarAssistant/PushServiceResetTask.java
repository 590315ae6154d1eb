/*
 * When the timer fires, shows the service's download notification, then clears its static
 * allMessages and totalSize.
 */
package com.melridex.CarAssistant;

import java.util.TimerTask;

class PushServiceResetTask extends TimerTask {
	final DiaodaoPushService service;

	PushServiceResetTask(DiaodaoPushService service) {
		super();
		this.service = service;
	}

	@Override
	public void run() {
		service.showDownloadNotification();
		DiaodaoPushService.allMessages = null;
		DiaodaoPushService.totalSize = 0;
	}
}
