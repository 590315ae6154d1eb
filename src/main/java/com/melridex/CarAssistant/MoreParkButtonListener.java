/*
 * Click handler that opens MoreParkActivity under request code 300 with a from-bottom animation
 * when the click is not throttled; its behaviour matches MoreParkClickListener.
 */
package com.melridex.CarAssistant;

import android.content.Intent;
import android.view.View;

import com.melridex.CarAssistant.util.ThrottleGuard;

class MoreParkButtonListener implements View.OnClickListener {

	final OutsideActivity activity;

	MoreParkButtonListener(OutsideActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (!ThrottleGuard.isThrottled()) {
			Intent i = new Intent(OutsideActivity.activity,
					MoreParkActivity.class);
			activity.startActivityForResult(i, 300);
			activity.overridePendingTransition(R.anim.anim_in_from_bottom,
					R.anim.anim_out_from_right);
		}
	}

}
