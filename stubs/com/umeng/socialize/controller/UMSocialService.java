/*
 * Stand-in for the Umeng social SDK's share service. A share is handed on to Android's share
 * sheet (an ACTION_SEND chooser); when the user picks an app there, that share's listener hears
 * 200, once.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;

public class UMSocialService {
    /** Broadcast that the share sheet sends once the user picked an app; each share adds its number. */
    public static final String ACTION_SHARED = "com.umeng.socialize.SHARED";
    private static int shares;

    private final String content;

    public UMSocialService(String content) {
        this.content = content;
    }

    public void postShare(Activity activity, final SnsPostListener listener) {
        final SocializeEntity entity = new SocializeEntity(content);
        final Context app = activity.getApplicationContext();
        String action = ACTION_SHARED + "." + (++shares);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                app.unregisterReceiver(this);
                // Only 200 is ever reported, and only after an app is picked: a dismissed sheet
                // leaves the listener with onStart alone, while Umeng's service also reports
                // failures with other codes.
                listener.onComplete(SHARE_MEDIA.GENERIC, 200, entity);
            }
        }, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
        listener.onStart();
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, content);
        PendingIntent picked = PendingIntent.getBroadcast(app, 0,
                new Intent(action).setPackage(app.getPackageName()),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        activity.startActivity(Intent.createChooser(send, null, picked.getIntentSender()));
    }
}
