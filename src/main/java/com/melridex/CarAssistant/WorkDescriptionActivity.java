/*
 * Inflates the work description layout and gives its competence and close buttons listeners that
 * each hold this activity, so they can act on it.
 */
package com.melridex.CarAssistant;

import android.app.Activity;
import android.os.Bundle;

/**
 * How the app works. Its second button opens what the app needs (CompetenceActivity).
 */
public class WorkDescriptionActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_description);
		findViewById(R.id.work_description_competence).setOnClickListener(
				new WorkDescriptionOpenCompetenceListener(this));
		findViewById(R.id.work_description_close).setOnClickListener(
				new WorkDescriptionCloseListener(this));
	}
}
