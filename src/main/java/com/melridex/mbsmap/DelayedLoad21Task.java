/*
 * Delayed task that makes the callback's IconManager load the "21" icon level.
 */
package com.melridex.mbsmap;

class DelayedLoad21Task implements Runnable {

    final IconLoadCallback owner;

    DelayedLoad21Task(IconLoadCallback owner) {this.owner = owner;}

    @Override
    public void run() {

        owner.owner.loadIcons("21");
    }

}
