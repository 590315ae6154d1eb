/*
 * Update-check listener that shows the update dialog when a new version exists and otherwise sends
 * a toast message to the UI handler: no update sends 4, no network sends 7 and a timeout sends 5.
 */
package com.melridex.CarAssistant;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

class OutsideUpdateListener implements UmengUpdateListener {

	final OutsideActivity activity;

	OutsideUpdateListener(OutsideActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {

		switch (updateStatus) {
		case 0: // has update
			UmengUpdateAgent.showUpdateDialog(OutsideActivity.activity,
					updateInfo);
			break;
		case 1: // has no update
			// The toasts are sent as handler messages, so they are shown on the handler's thread
			// and not in this callback.
			activity.uiHandler.sendMessage(activity.uiHandler
					.obtainMessage(4, null));
			break;
		case 2: // no network
			activity.uiHandler.sendMessage(activity.uiHandler
					.obtainMessage(7, null));
			break;
		case 3: // time out
			activity.uiHandler.sendMessage(activity.uiHandler
					.obtainMessage(5, null));
			break;
		// Any other status shows nothing.
		default:
			break;
		}
	}

}
