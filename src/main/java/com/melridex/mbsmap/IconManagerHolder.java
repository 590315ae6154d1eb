/*
 * Holds the IconManager singleton, created when this class first loads.
 */
package com.melridex.mbsmap;

class IconManagerHolder {

    static final IconManager INSTANCE = new IconManager();
}
