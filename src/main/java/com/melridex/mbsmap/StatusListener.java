/*
 * Callback for a city's data finishing loading, or for a load error message.
 */
package com.melridex.mbsmap;

public interface StatusListener
{
	public void onDataLoaded(String citycode);
	public void onDataError(String error);
}
