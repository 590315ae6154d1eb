/*
 * Rate-limits callers across the process: a call is allowed, and restarts the window, only once
 * 1000 ms have passed since the last allowed call.
 */
package com.melridex.CarAssistant.util;

public class ThrottleGuard {
	
	private static long lastCallTime;

    public static synchronized boolean isThrottled() {
        long now = System.currentTimeMillis();
        if(now - lastCallTime < 1000){ //1 second
            return true;
        }
        lastCallTime = now;
        return false;
    }

}
