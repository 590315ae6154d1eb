/*
 * Callback told whether an image load succeeded; ImageLoadTask passes null as url.
 */
package com.melridex.mbsmap;

public interface ImageLoadListener {
	void onLoaded(String url, boolean success);
}
