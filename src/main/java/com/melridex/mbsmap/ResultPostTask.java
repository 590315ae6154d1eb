/*
 * Passes the worker's last status to the connection's onPostExecute when run.
 */
package com.melridex.mbsmap;

class ResultPostTask implements Runnable {
	final WorkerTask task;

	ResultPostTask(WorkerTask task) {
		this.task = task;
	}

	public void run() {
		task.owner.onPostExecute(task.owner.lastStatus);
	}
}
