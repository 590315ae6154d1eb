/*
 * Stand-in for the Samsung motion SDK's activity notification (a device SDK that cannot be had).
 * It has no motion sensor of its own: the host (a test, a run) hands it activity infos through
 * deliver(), and each started notification passes those its filter takes to its listener on its
 * looper.
 */
package com.samsung.android.sdk.motion;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class SmotionActivityNotification {
    private static final List<SmotionActivityNotification> started =
            new CopyOnWriteArrayList<SmotionActivityNotification>();

    private final Handler handler;
    private InfoFilter filter;
    private ChangeListener listener;

    public SmotionActivityNotification(Looper looper, Smotion smotion) {
        handler = new Handler(looper);
    }

    public void start(InfoFilter filter, ChangeListener listener) {
        if (filter == null || listener == null) {
            throw new IllegalArgumentException("filter and listener are needed");
        }
        this.filter = filter;
        this.listener = listener;
        started.add(this);
    }

    public void stop() {
        started.remove(this);
    }

    /** Hands an activity info to every started notification whose filter takes its status. */
    public static void deliver(final Info info) {
        for (final SmotionActivityNotification notification : started) {
            if (notification.filter.activities.contains(info.getStatus())) {
                notification.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notification.listener.onChanged(info);
                    }
                });
            }
        }
    }

    public interface ChangeListener {
        void onChanged(Info info);
    }

    public static class InfoFilter {
        final Set<Integer> activities = new HashSet<Integer>();

        public void addActivity(int activity) {
            activities.add(activity);
        }
    }

    public static class Info {
        private final int status;
        private final int accuracy;
        private final long timeStamp;

        public Info(int status, int accuracy, long timeStamp) {
            this.status = status;
            this.accuracy = accuracy;
            this.timeStamp = timeStamp;
        }

        public int getStatus() {
            return status;
        }

        public int getAccuracy() {
            return accuracy;
        }

        public long getTimeStamp() {
            return timeStamp;
        }
    }
}
