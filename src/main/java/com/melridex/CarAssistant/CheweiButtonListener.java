/*
 * Passes a button tap straight to cheweiActivity.handleButtonClick, which does all the handling.
 */
package com.melridex.CarAssistant;

import android.view.View;

class CheweiButtonListener implements View.OnClickListener {
	final cheweiActivity activity;

	CheweiButtonListener(cheweiActivity act) {
		activity = act;
	}

	public void onClick(View v) {
		activity.handleButtonClick();
	}

}
