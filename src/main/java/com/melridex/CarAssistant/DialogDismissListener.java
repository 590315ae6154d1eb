/*
 * Closes DialogActivity on a tap with no result set and no transition animation.
 */
package com.melridex.CarAssistant;

import android.view.View;

class DialogDismissListener implements View.OnClickListener {
	final DialogActivity activity;

	DialogDismissListener(DialogActivity act) {
		activity = act;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
