package com.melridex.CarAssistant;

import android.app.Activity;
import android.os.Bundle;

/**
 * What the app needs from the phone and the car park. Opened from WorkDescriptionActivity.
 */
public class CompetenceActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_competence);
		findViewById(R.id.competence_close).setOnClickListener(new CompetenceCloseListener(this));
	}
}
