/*
 * Stand-in for the Umeng update SDK, an app-store service that can't be had here. A check always
 * answers "no update" (status 1), unless a test's own call to setResponse says otherwise. As with
 * the real service, the answer arrives later on the main thread, to the listener set by then.
 */
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
    private static UmengUpdateListener listener;
    private static int status = 1;
    private static UpdateResponse response;

    private UmengUpdateAgent() {
    }

    /** For tests only: the answer that the following checks give. */
    public static void setResponse(int updateStatus, UpdateResponse updateInfo) {
        status = updateStatus;
        response = updateInfo;
    }

    public static void setUpdateListener(UmengUpdateListener updateListener) {
        listener = updateListener;
    }

    public static void update(Context context) {
        final int answerStatus = status;
        final UpdateResponse answer = response;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onUpdateReturned(answerStatus, answer);
                }
            }
        });
    }

    public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
        // Only shows the log with an OK button, whereas Umeng's dialog also offers to download and
        // install the update.
        new AlertDialog.Builder(context)
                .setTitle("New version")
                .setMessage(updateInfo == null ? null : updateInfo.updateLog)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
