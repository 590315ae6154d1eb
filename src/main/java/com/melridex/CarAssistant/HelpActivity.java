package com.melridex.CarAssistant;

import android.app.Activity;
import android.os.Bundle;

/**
 * Help page: how to use the app. Opened from the home screen's menu.
 */
public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		findViewById(R.id.help_close).setOnClickListener(new HelpCloseListener(this));
	}
}
