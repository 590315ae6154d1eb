package com.melridex.map;

import android.content.Context;

import com.melridex.mbsmap.MapSdkFacade;

public class MapLauncher {

	/**
	 * Starts the map engine: appId and secretKey are the client id and secret, mallId names the
	 * storage root.
	 */
	public static void initialize(Context context,String mallId,String appId,String secretKey){
		MapSdkFacade.initialize(context,appId,secretKey,mallId);
	}
	
}
