/*
 * Opens CompetenceActivity without asking for a result, using an Intent built on the application
 * context. It plays the slide-in-right and slide-out-left transition.
 */
package com.melridex.CarAssistant;

import android.content.Intent;
import android.view.View;

class WorkDescriptionOpenCompetenceListener implements View.OnClickListener {
	final WorkDescriptionActivity activity;

	WorkDescriptionOpenCompetenceListener(WorkDescriptionActivity act) {
		activity = act;
	}

	public void onClick(View v) {
		Intent intent = new Intent(activity.getApplicationContext(),
				CompetenceActivity.class);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.slide_in_right,
				R.anim.slide_out_left);
	}

}
