/*
 * Click handler that closes PushActivity by calling finish on it.
 */
package com.melridex.CarAssistant;

import android.view.View;

/**
 * 关闭监听器
 */

class PushCloseClickListener implements View.OnClickListener {

	final PushActivity activity;

	PushCloseClickListener(PushActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
