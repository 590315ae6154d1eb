/*
 * Closes CompetenceActivity when tapped and plays the slide-out-left and slide-out-right
 * animations as the screen leaves.
 */
package com.melridex.CarAssistant;

import android.view.View;

class CompetenceCloseListener implements View.OnClickListener {
	final CompetenceActivity activity;

	CompetenceCloseListener(CompetenceActivity act) {
		activity = act;
	}

	public void onClick(View v) {
		activity.finish();
		activity.overridePendingTransition(R.anim.slide_out_left,
				R.anim.slide_out_right);
	}
}
