/*
 * Confirms the dialog by returning RESULT_OK with an Intent that carries "record" set to 401, then
 * finishes. The caller's onActivityResult receives both.
 */
package com.melridex.CarAssistant;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class DialogConfirmListener implements View.OnClickListener {
	final DialogActivity activity;

	DialogConfirmListener(DialogActivity act) {
		activity = act;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, InsideActivity.class);
		intent.putExtra("record", 401);
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}
}
