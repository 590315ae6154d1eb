/*
 * Finishes DialogActivity when the view it is attached to is tapped.
 */
package com.melridex.CarAssistant;

import android.view.View;

class DialogTapCloseListener implements View.OnClickListener {
	final DialogActivity activity;

	DialogTapCloseListener(DialogActivity act) {
		activity = act;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}

}
