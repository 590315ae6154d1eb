/*
 * Handles EventQueue's flush message (what -1) on the QueueThread looper. It drops any other
 * queued flush messages, because one flush empties the whole queue, then flushes the batcher;
 * other message codes are ignored.
 */
package com.melridex.mbsmap;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class QueueHandler extends Handler {
    final QueueThread thread;

    QueueHandler(QueueThread thread,Looper looper) {
        super(looper);
        this.thread = thread;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case -1:
            {
                if (hasMessages(-1)) {
                    removeMessages(-1);
                }
                thread.batcher.flush();
                break;
            }
            default:
                break;
        }
        super.handleMessage(msg);
    }


}
