/*
 * Holds the FloorManager singleton, created when this class first loads.
 */
package com.melridex.mbsmap;

class FloorManagerHolder {

    final static FloorManager INSTANCE = new FloorManager();
}
