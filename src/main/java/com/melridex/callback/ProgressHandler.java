package com.melridex.callback;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

/**
 * Message what 0 builds and shows a non-cancelable indeterminate dialog on the manager's context;
 * other codes are ignored.
 */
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
                this.manager.progressDialog.setTitle(2131492927);
                this.manager.progressDialog.setMessage(this.manager. context.getString(2131492926));
                this.manager.progressDialog.setIndeterminate(true);
                this.manager.progressDialog.setCancelable(false);
                this.manager.progressDialog.show();
                break;
            default:
                break;
            }
    }
}
