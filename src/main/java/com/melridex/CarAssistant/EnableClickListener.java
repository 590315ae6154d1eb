/*
 * Click handler that turns the Bluetooth adapter on when it is off, ignoring clicks that
 * ThrottleGuard reports as throttled.
 */
package com.melridex.CarAssistant;

import android.view.View;

import com.melridex.CarAssistant.util.ThrottleGuard;

class EnableClickListener implements View.OnClickListener {

	final OutsideActivity activity;

	EnableClickListener(OutsideActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {

		if (!ThrottleGuard.isThrottled()) {
			// enable() is only called when the adapter is off.
			if (!activity.bluetoothAdapter.isEnabled()) {
				activity.bluetoothAdapter.enable();
			}
		}
	}

}
