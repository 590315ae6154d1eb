/*
 * Turns alarm broadcasts back into in-process calls. addCallback registers a Runnable under a
 * sender key, and the alarm Intent carries that key as its sender extra. onReceive then looks the
 * key up in the shared map and runs the Runnable on the receiver's thread.
 */
package com.melridex.service.scan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

import com.melridex.motion.LogFactory;

public class AlarmReceiver extends BroadcastReceiver {
  private static final Logger logger = LogFactory.createLogger(AlarmReceiver.class);
  /**
   * Static, so every instance shares it; a second addCallback with the same key replaces the
   * earlier Runnable.
   */
  public static Map callbacks = new HashMap();

  public static void addCallback(String sender, Runnable r) {
    logger.info("AlarmReceiver -> addCallback(" + sender + ", " + r + ")");
    callbacks.put(sender, r);
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    if (intent.getAction().equals("android.intent.action.ALARMTIMER")) {
      String sender = intent.getStringExtra("sender");
      logger.info("onReceive -> mClientCallback.size() =  " + callbacks.size());
      logger.info("onReceive -> SENDER = " + sender);
      if (sender != null) {
        Runnable callback = (Runnable) callbacks.get(sender);
        logger.info("onReceive -> callback = " + callback);
        if (callback != null) {
          callback.run();
        }
      }
    }
  }
}
