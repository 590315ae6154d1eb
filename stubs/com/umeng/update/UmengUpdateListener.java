/*
 * Stand-in for the Umeng update SDK (an app-store service): the listener of an update check.
 * Status 0 an update exists, 1 none, 2 only over Wi-Fi, 3 time out.
 */
package com.umeng.update;

public interface UmengUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
