/*
 * Holds the one SessionManager, created when this class is first initialized and returned by
 * getInstance.
 */
package com.melridex.mbsmap;

class SessionManagerHolder {

	static final SessionManager INSTANCE = new SessionManager();
	
}
