/*
 * Click handler that opens HelpActivity2 for a result under request code 300, using a from-bottom
 * entry animation, unless the click is throttled.
 */
package com.melridex.CarAssistant;

import android.content.Intent;
import android.view.View;

import com.melridex.CarAssistant.util.ThrottleGuard;

class HelpClickListener implements View.OnClickListener {

	final OutsideActivity activity;

	HelpClickListener(OutsideActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (!ThrottleGuard.isThrottled()) {
			Intent i = new Intent(OutsideActivity.activity, HelpActivity2.class);
			activity.startActivityForResult(i, 300);
			// The transition has to be set right after the start call, or it does not apply to
			// this launch.
			activity.overridePendingTransition(R.anim.anim_in_from_bottom,
					R.anim.anim_out_from_right);
		}
	}

}
