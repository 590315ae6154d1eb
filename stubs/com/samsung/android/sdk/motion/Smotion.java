/*
 * Stand-in for the Samsung motion SDK's entry class (a device SDK that cannot be had): it
 * initialises without a device and reports its features as enabled once initialised.
 */
package com.samsung.android.sdk.motion;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class Smotion {
    private boolean initialized;

    public void initialize(Context context) throws SsdkUnsupportedException {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        initialized = true;
    }

    /**
     * Ignores type; the Samsung SDK answers whether the device supports that feature.
     */
    public boolean isFeatureEnabled(int type) {
        return initialized;
    }
}
