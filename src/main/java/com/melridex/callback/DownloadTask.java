/*
 * Runs one mall download on a worker thread, then, on the main thread, saves the mall and starts
 * the next download from the manager's shared mallIterator, so downloads run one after another.
 * The manager's pendingCount, set to the mall count when the chain starts, drops by one per
 * finished task. At zero, every callback gets onBatchDone and then onFinished with the collected
 * names. A failure sends onDownloadError from the worker thread and shows a toast, but the chain
 * still moves on to the next mall.
 */
package com.melridex.callback;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.melridex.TheApp;
import com.melridex.map.MallDataUtil;
import com.melridex.service.database.MallRecord;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

class DownloadTask extends AsyncTask<String, String, Exception> {
    final OfflineDataManager manager;
    private String mallId;

    DownloadTask(OfflineDataManager manager) {
        this.manager = manager;
    }

    @Override
    protected void onPreExecute() {
    }

    /**
     * params must hold the url, the save directory and the mall id, in that order; mallId is kept
     * in a field for onDownloadFinished. Any exception, including one from the unzip, is returned
     * rather than thrown, so onPostExecute still runs.
     */
    protected Exception downloadInBackground(String... params) {
        String url = params[0];
        String saveDir = params[1];
        mallId = params[2];
        try {
            this.manager.downloadAndUnzip( url,saveDir,mallId);
            return null;
        } catch (Exception error) {
            Iterator iterator = this.manager.callbacks.iterator();
            while (iterator.hasNext()) {
                ((OfflineCallback)iterator.next()).onDownloadError();
            }
            return error;
        }
    }

    protected void onDownloadFinished(Exception exception) {
        // Only a mall whose data came down is saved (with its new hash), so that a failed one is
        // offered again; the app's list of malls is read again.
        if (exception == null) {
            MallDataUtil.getInstance(this.manager.context, "melridexCarLocate-db").saveMallData(this.manager.getMall(mallId));
            ((TheApp) this.manager.context.getApplicationContext()).reloadMallList();
        }
        // Decremented for failed downloads too, so the batch still reaches zero.
        this.manager.pendingCount-=1;
        if (this.manager.mallIterator.hasNext()) {
            Map.Entry entry = (Map.Entry)this.manager.mallIterator.next();
            Object key = entry.getKey();
            MallRecord mallRecord = (MallRecord)this.manager.mallMap.get(key);
            // The name is added when a download starts, not when it succeeds, so failed malls also
            // appear in the list given to onFinished.
            this.manager.completedMallNames.add(mallRecord.getMallName());
            Log.d("CheckTask:", "getMallId = " + mallRecord.getMallId() + "       getZipUrl:= " + mallRecord.getZipUrl());
            this.manager.startDownload(mallRecord.getZipUrl(), this.manager.saveDir, mallRecord.getMallId());
        } else {
            Log.d("onPostExecute", "name = !!!!");
        }
        if ( this.manager.pendingCount ==  0) {
            for (Iterator iterator = this.manager.callbacks.iterator(); iterator.hasNext();) {
                OfflineCallback callback = (OfflineCallback)iterator.next();
                callback.onBatchDone();
                callback.onFinished(this.manager.completedMallNames);
            }
            // A new list instead of clear(), so the list already passed to onFinished is not
            // emptied under its receivers.
            this.manager.completedMallNames = new ArrayList();
        }
        if (exception != null) {
            Toast.makeText(this.manager.context, exception.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }
    }


    @Override
    protected Exception doInBackground(String... params){
        return downloadInBackground(params);
    }

    @Override
    protected void onPostExecute(Exception exception){
        onDownloadFinished(exception);
    }
}
