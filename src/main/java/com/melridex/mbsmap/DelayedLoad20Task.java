/*
 * Delayed task that makes the callback's IconManager load the "20" icon level.
 */
package com.melridex.mbsmap;

class DelayedLoad20Task implements Runnable {

    final IconLoadCallback owner;

    DelayedLoad20Task(IconLoadCallback owner) {this.owner = owner;}

    @Override
    public void run() {

        owner.owner.loadIcons("20");
    }

}
