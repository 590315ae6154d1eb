package com.melridex.mbsmap;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.Map;

class WorkerTask implements Runnable {
	final MbsConnection owner;
	private HandlerThread thread;
	public Map headers;
	public int mode;
	public byte[] data;

	WorkerTask(MbsConnection owner) {
		this.owner = owner;
	}

	public void setThread(HandlerThread thread) {
		this.thread = thread;
	}

	/**
	 * Does nothing while the connection is inactive. Modes 0, 1 and 2 send GET, POST, and POST
	 * with headers. Any other mode just reports the previous status.
	 */
	public void run() {
		if (owner.active) {
			if (mode == 0) {
				this.owner.lastStatus = this.owner
						.doGet(this.owner.requestUrl);
			} else if (mode == 1) {
				this.owner.lastStatus = this.owner.doPost(
						this.owner.requestUrl, this.data);
			} else if (mode == 2) {
				this.owner.lastStatus = this.owner
						.doPostWithHeaders(this.owner.requestUrl, this.data,
								this.headers);
			}

			// The status is posted to the caller's looper, and only then does this worker's looper
			// quit. If the caller thread is gone, neither happens.
			if (owner.callerThread != null && owner.callerThread.isAlive()
					&& owner.callerLooper != null) {
				new Handler(owner.callerLooper).post(new ResultPostTask(this));
				this.thread.getLooper().quit();
			}
		}
	}
}
