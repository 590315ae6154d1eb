/*
 * Click handler that dismisses PushActivity through finish.
 */
package com.melridex.CarAssistant;

import android.view.View;

class PushDismissClickListener implements View.OnClickListener {

	final PushActivity activity;

	PushDismissClickListener(PushActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
