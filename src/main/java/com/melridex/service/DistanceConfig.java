/*
 * Static holder for distance settings; getDistanceUrl reads the protected static field on each
 * call, so reassigning it from the package or a subclass changes what every caller gets.
 */
package com.melridex.service;

import android.annotation.TargetApi;

@TargetApi(4)
public class DistanceConfig {
   public static DistanceConfig instance = null;
   public static boolean isEnabled = false;
   private static boolean initialized = false;
   private static boolean started = false;
   protected static String distanceUrl = "http://data.altbeacon.org/android-distance.json";

   public static String getDistanceUrl() {
      return distanceUrl;
   }
}
