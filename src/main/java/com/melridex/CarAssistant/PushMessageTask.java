/*
 * Timer task that opens PushActivity with the merged message, the size with a K suffix and the
 * update flag, then clears the receiver's fields for the next batch.
 */
package com.melridex.CarAssistant;

import android.content.Intent;

import java.util.TimerTask;

class PushMessageTask extends TimerTask {

	final PushMessageReceiver receiver;

	PushMessageTask(PushMessageReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void run() {
		Intent i = new Intent(OutsideActivity.activity, PushActivity.class);
		i.putExtra("message", receiver.message);
		// For example, a totalSize of 120 is sent as the string 120K.
		i.putExtra("size", receiver.totalSize + "K");
		i.putExtra("update", receiver.updateFlag);

		receiver.activity.startActivityForResult(i, 300);

		// Reset after the launch, so the intent above already holds the values from before the
		// reset.
		receiver.message = null;
		receiver.totalSize = 0;
		receiver.updateFlag = "0";
	}

};
