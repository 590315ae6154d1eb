/*
 * Empty interface with no members; DefaultCallback implements it.
 */
package com.melridex.mbsmap;

public interface Callback {
}
