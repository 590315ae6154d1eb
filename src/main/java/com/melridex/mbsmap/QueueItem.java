package com.melridex.mbsmap;

/**
 * One queued entry. serverTime is -1 when enqueued without one.
 */
public class QueueItem {

    protected             String                        url;
    protected int         localTime;
    protected int         serverTime;
    final EventQueue queue;

    protected QueueItem(EventQueue q) {
        this.queue = q;
    }

}
