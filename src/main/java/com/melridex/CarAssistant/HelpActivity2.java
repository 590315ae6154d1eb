package com.melridex.CarAssistant;

import android.app.Activity;
import android.os.Bundle;

/**
 * Help page for the home screen: what its status panel tells. Opened by the home screen's help
 * button (HelpClickListener).
 */
public class HelpActivity2 extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help2);
		findViewById(R.id.help2_close).setOnClickListener(new HelpSecondCloseListener(this));
	}
}
