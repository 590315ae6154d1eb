package com.melridex.CarAssistant;

import android.content.Intent;
import android.view.View;

/**
 * "Record the spot again": asks for confirmation; DialogActivity answers record 401 to
 * InsideActivity.onActivityResult.
 */
class InsideItemButtonListener implements View.OnClickListener {
	final InsideActivity activity;

	InsideItemButtonListener(InsideActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivityForResult(new Intent(activity, DialogActivity.class), 400);
	}
}
