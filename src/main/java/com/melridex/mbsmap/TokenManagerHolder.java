/*
 * Holds the one TokenManager, created when this class is first initialized and returned by
 * getInstance.
 */
package com.melridex.mbsmap;

class TokenManagerHolder {
	static final TokenManager INSTANCE = new TokenManager();
}
