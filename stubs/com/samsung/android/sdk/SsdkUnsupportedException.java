/*
 * Stand-in for the Samsung mobile SDK's exception for a device that does not support the SDK.
 */
package com.samsung.android.sdk;

public class SsdkUnsupportedException extends Exception {
    public SsdkUnsupportedException(String message) {
        super(message);
    }
}
