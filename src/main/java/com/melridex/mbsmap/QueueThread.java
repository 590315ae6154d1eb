/*
 * Worker thread that creates a looper and publishes it and a QueueHandler into the EventQueue. It
 * then flushes once and processes flush messages until the looper quits.
 */
package com.melridex.mbsmap;

import android.os.Looper;

class QueueThread extends Thread {
    final EventQueue batcher;

    QueueThread(EventQueue batcher){
        this.batcher = batcher;
    }

    @Override
    public void run() {
        Looper.prepare();
        batcher.looper = Looper.myLooper();
        batcher.handler = new QueueHandler(this, batcher.looper);
        batcher.flush();
        Looper.loop();
        super.run();
    }

}
