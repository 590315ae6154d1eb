/*
 * Collects url and time entries in memory and hands them to CacheMarkStore.saveFileTimes in
 * batches. A batch is flushed at once when 40 entries accumulate, or else by a delayed message (id
 * -1, 60 seconds) handled on a QueueThread's looper. The worker thread starts lazily on an
 * enqueue, and startWorker spins until that thread has published its handler.
 */
package com.melridex.mbsmap;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

public class EventQueue {

    private final int                                   flushDelayMs         = 60000;
    private final int                                   flushMessageId       = -1;
    /**
     * A zero-length array used only as the monitor for the queue, in flush and enqueue.
     */
    private final byte[]                                lock                 = new byte[0];
    private final int                                   batchSize            = 40;

    private static EventQueue                           instance             = new EventQueue();

    private Thread                                      worker;
    volatile Handler                                      handler;
    Looper                                              looper;

    private ArrayList<QueueItem>                        flushBatch;
    private ArrayList<QueueItem>                        queue                = new ArrayList<QueueItem>();
    private CacheMarkStore                              sender               = CacheMarkStore.getInstance();

    public static final EventQueue getInstance() {
        return instance;
    }

    private void startWorker() {
        worker = new QueueThread(this);
        worker.start();
        // Busy-wait: handler is volatile and set by QueueThread.run, so enqueue can use it as soon
        // as startWorker returns.
        while (handler == null) {
            Thread.yield();
        }
    }

    final void flush() {
        synchronized (lock) {
            // Copy and clear happen under the same lock as enqueue's add, so an entry added
            // meanwhile lands in the next batch.
            flushBatch = (ArrayList<QueueItem>)queue.clone();
            queue.clear();
            sender.saveFileTimes(flushBatch);
        }
    }

    public void enqueue(String path, int localTime) {
        enqueue(path, localTime, -1);
    }

    public void enqueue(String path, int localTime, int serverTime) {
        QueueItem item = new QueueItem(this);
        item.url = path;
        item.localTime = localTime;
        item.serverTime = serverTime;
        synchronized (lock) {
            queue.add(item);
        }

        if (queue.size() > 0) {
            // At 40 entries with a live worker, the pending delayed flush is cancelled and flush
            // runs on the caller's thread.
            if (queue.size() >= batchSize) {
                if (worker != null && worker.isAlive()) {
                    handler.removeMessages(flushMessageId);
                    flush();
                }
            } else {
                if (worker == null || !worker.isAlive()) {
                    startWorker();
                }

                // Each enqueue below the batch size posts another delayed message; QueueHandler
                // removes the rest when the first one fires.
                Message msg = handler.obtainMessage(flushMessageId);
                handler.sendMessageDelayed(msg, flushDelayMs);
            }
        }
    }

}
