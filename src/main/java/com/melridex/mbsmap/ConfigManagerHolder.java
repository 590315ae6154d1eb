/*
 * Holds the one ConfigManager, created when this class is first initialized and returned by
 * getInstance.
 */
package com.melridex.mbsmap;

class ConfigManagerHolder {
	static final ConfigManager INSTANCE = new ConfigManager();
}
