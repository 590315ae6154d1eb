package com.melridex.callback;

/**
 * Notified by AdsChecker when an ad check starts or fails.
 */
public interface CheckListener {
    void onCheckStart();
    void onCheckError();
}
