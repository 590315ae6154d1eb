/*
 * Closes HelpActivity2 on a tap and pairs slide-out-left with a fade-out, not the slide-out-right
 * used elsewhere.
 */
package com.melridex.CarAssistant;

import android.view.View;

class HelpSecondCloseListener implements View.OnClickListener{
	final HelpActivity2 activity;
	HelpSecondCloseListener(HelpActivity2 act) {
		activity = act;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
		activity.overridePendingTransition(R.anim.slide_out_left,
				R.anim.fade_out);
	}
}
