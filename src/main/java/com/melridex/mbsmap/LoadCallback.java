package com.melridex.mbsmap;

/**
 * Receives the outcome of a load: onLoad on success, onFail otherwise.
 */
public interface LoadCallback{
	void onLoad(String fp);
	void onFail(String r);
}
