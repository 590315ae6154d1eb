/*
 * Quiet update listener: status 0 shows the update dialog and every other status is ignored, while
 * OutsideUpdateListener shows toasts for them.
 */
package com.melridex.CarAssistant;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

class UpdatePromptListener implements UmengUpdateListener {

	final UpdateCheckRunnable checkRunnable;

	UpdatePromptListener(UpdateCheckRunnable checkRunnable) {
		this.checkRunnable = checkRunnable;
	}

	@Override
	public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {

		switch (updateStatus) {
		case 0: // has update
			UmengUpdateAgent.showUpdateDialog(OutsideActivity.activity,
					updateInfo);
			break;
		default:
			break;
		}
	}

}
