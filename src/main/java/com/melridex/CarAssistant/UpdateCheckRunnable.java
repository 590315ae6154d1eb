/*
 * Runnable that starts an update check and sets UpdatePromptListener, which reacts only when an
 * update exists.
 */
package com.melridex.CarAssistant;

import com.umeng.update.UmengUpdateAgent;

class UpdateCheckRunnable implements Runnable {

	final OutsideActivity activity;

	UpdateCheckRunnable(OutsideActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		UmengUpdateAgent.update(OutsideActivity.activity);
		UmengUpdateAgent.setUpdateListener(new UpdatePromptListener(this));
	}

}
