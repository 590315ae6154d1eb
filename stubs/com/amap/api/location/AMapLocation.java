/*
 * Stand-in for the AMap location SDK's fix: an Android Location with AMap's error report (code 0
 * for a good fix).
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private final AMapLocException error;

    public AMapLocation(String provider) {
        super(provider);
        // Every fix in this stub reports code 0, "success"; AMap's own SDK sets non-zero codes
        // when locating fails.
        error = new AMapLocException(0, "success");
    }

    /** A fix taken from one of Android's location providers. */
    public AMapLocation(Location location) {
        super(location);
        error = new AMapLocException(0, "success");
    }

    public AMapLocException getAMapException() {
        return error;
    }

    /** The error report of a fix. */
    public static class AMapLocException {
        private final int code;
        private final String message;

        AMapLocException(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getErrorCode() {
            return code;
        }

        public String getErrorMessage() {
            return message;
        }
    }
}
