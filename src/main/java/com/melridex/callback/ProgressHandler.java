/*
 * Handler owned by OfflineDataManager. On message code 0 it builds and shows an indeterminate
 * progress dialog on the manager's context and stores it in the manager's progressDialog field;
 * all other codes are ignored.
 */
package com.melridex.callback;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import com.melridex.CarAssistant.R;

class ProgressHandler extends Handler{
    final OfflineDataManager manager;
    ProgressHandler(OfflineDataManager manager) {
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 0:
                this.manager.progressDialog = new ProgressDialog(this.manager.context);
                this.manager.progressDialog.setTitle(R.string.progress_title);
                this.manager.progressDialog.setMessage(this.manager. context.getString(R.string.progress_detail));
                this.manager.progressDialog.setIndeterminate(true);
                // Not cancelable, so the dialog stays until code dismisses it through
                // manager.progressDialog.
                this.manager.progressDialog.setCancelable(false);
                this.manager.progressDialog.show();
                break;
            default:
                break;
            }
    }
}
