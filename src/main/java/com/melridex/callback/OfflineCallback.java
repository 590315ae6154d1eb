/*
 * Receives OfflineDataManager's events: mall list found or unavailable, total zip size, download
 * errors and batch completion.
 */
package com.melridex.callback;

import java.util.List;

public interface OfflineCallback {
    void onProgress(int totalSize);
    void onFinished(List completedMallNames);
    void onMallsFound(String[] mallIds, String[] mallNames);
    void onBatchDone();
    void onDownloadError();
    void onMallListUnavailable();
    void onCheckFailed();
}
