/*
 * Declares one check for whether something is currently available.
 */
package com.melridex.mbsmap;

public interface Availability{
	boolean isAvailable();
}
