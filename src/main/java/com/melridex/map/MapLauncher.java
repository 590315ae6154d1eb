package com.melridex.map;

import android.content.Context;

import com.melridex.mbsmap.MapSdkFacade;

public class MapLauncher {

	/**
	 * Passes all four arguments unchanged to MapSdkFacade.initialize.
	 */
	public static void dispatch(Context context,String mallId,String appId,String secretKey){
		MapSdkFacade.initialize(context,mallId,appId,secretKey);
	}
	
}
