/*
 * Stand-in for the Umeng analytics agent (an analytics service, not rebuilt): events are only
 * written to the log.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    public static void onEvent(Context context, String eventId) {
        Log.i("MobclickAgent", "event " + eventId);
    }
}
