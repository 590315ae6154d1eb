package com.melridex;

import android.app.Application;

import com.melridex.map.MapLauncher;

/**
 * The application: starts the indoor map engine once, with the map server settings of
 * res/values/strings.xml.
 */
public class TheApp extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		MapLauncher.dispatch(this, null, getString(R.string.map_client_id), getString(R.string.map_client_secret));
	}
}
