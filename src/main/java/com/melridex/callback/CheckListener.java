package com.melridex.callback;

/**
 * Notified by OfflineDataChecker when an ad check starts or fails.
 */
public interface CheckListener {
    void onCheckStart();
    void onCheckError();
}
