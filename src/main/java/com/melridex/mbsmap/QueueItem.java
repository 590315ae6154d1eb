package com.melridex.mbsmap;

/**
 * One queued entry. retries is -1 when enqueued without a count.
 */
public class QueueItem {

    protected             String                        url;
    protected int         priority;
    protected int         retries;
    final EventQueue queue;

    protected QueueItem(EventQueue q) {
        this.queue = q;
    }

}
