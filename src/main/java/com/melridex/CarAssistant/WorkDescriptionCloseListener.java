/*
 * Finishes WorkDescriptionActivity when tapped and plays the same slide-out-left and
 * slide-out-right pair as the other close listeners.
 */
package com.melridex.CarAssistant;

import android.view.View;

class WorkDescriptionCloseListener implements View.OnClickListener {
	final WorkDescriptionActivity activity;

	WorkDescriptionCloseListener(WorkDescriptionActivity act) {
		activity = act;
	}

	public void onClick(View v) {
		activity.finish();
		activity.overridePendingTransition(R.anim.slide_out_left,
				R.anim.slide_out_right);
	}

}
