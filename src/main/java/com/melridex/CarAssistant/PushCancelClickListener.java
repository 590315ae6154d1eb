/*
 * Click handler that closes PushActivity by calling finish.
 */
package com.melridex.CarAssistant;

import android.view.View;

/**
 * 取消监听器
 */

class PushCancelClickListener implements View.OnClickListener {

	final PushActivity activity;

	PushCancelClickListener(PushActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
