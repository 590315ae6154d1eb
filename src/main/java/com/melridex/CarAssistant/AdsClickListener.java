/*
 * Click handler that, unless ThrottleGuard reports the click as throttled, turns off the red-dot
 * marker and opens the ads list screen with a slide-in-from-right animation.
 */
package com.melridex.CarAssistant;

import android.content.Intent;
import android.view.View;

import com.melridex.CarAssistant.util.PrefsHelper;
import com.melridex.CarAssistant.util.ThrottleGuard;

class AdsClickListener implements View.OnClickListener {

	final OutsideActivity activity;

	AdsClickListener(OutsideActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (!ThrottleGuard.isThrottled()) {
			activity.redPointIcon.setImageResource(R.drawable.pic_public_logo);
			// Stores false under haveRedPoint in BeaconServicePerf, so the cleared state outlives
			// this screen and is not held only in the icon swap above.
			PrefsHelper.setBooleanPref(activity.getApplicationContext(),
					"BeaconServicePerf", "haveRedPoint", false);
			Intent i = new Intent(OutsideActivity.activity, AdsListActivity.class);
			// Request code 300 is also used for the help, more-park and push screens, so their
			// results reach OutsideActivity under the same code.
			activity.startActivityForResult(i, 300);
			activity.overridePendingTransition(R.anim.anim_in_from_right,
					R.anim.anim_out_from_right);
		}
	}

}
