/*
 * Implements the empty Callback interface with no behavior of its own.
 */
package com.melridex.mbsmap;

public class DefaultCallback implements Callback {
}
