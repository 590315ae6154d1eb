/*
 * Callback that receives one int value through onValueChanged.
 */
package com.melridex.mbsmap;

public interface IntListener {
	void onValueChanged(int value);
}
