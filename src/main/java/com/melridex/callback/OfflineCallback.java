package com.melridex.callback;

import java.util.List;

/**
 * Receives mall list, summed-size progress, download error and batch completion events from
 * OfflineDataManager and DownloadTask.
 */
public interface OfflineCallback {
    void onProgress(int progress);
    void onFinished(List completedMallNames);
    void onMallsFound(String[] malls, String[] files);
    void onBatchDone();
    void onDownloadError();
    void onMallListUnavailable();
    void onCheckFailed();
}
