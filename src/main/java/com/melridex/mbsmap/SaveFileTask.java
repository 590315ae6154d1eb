/*
 * Writes an InputStream to a file off the UI thread. doInBackground calls saveInBackground, which
 * hands path and stream to NetUtil.saveFile. onPostExecute then passes the result to the empty
 * onSaved hook.
 */
package com.melridex.mbsmap;

import android.os.AsyncTask;

import java.io.InputStream;

class SaveFileTask extends AsyncTask<Integer, Integer, Boolean> {
	
	final SessionManager session;
	InputStream input = null;
	String path = null;
	
	public SaveFileTask(SessionManager session, InputStream inputStream, String filePath) {
		this.session = session;
		this.input = inputStream;
		this.path = filePath;
	}

	protected Boolean saveInBackground(Integer... params) {
		
		NetUtil.saveFile(path, input);
		
		// Always false, whether or not the write worked, so onSaved cannot tell success from
		// failure.
		return false;
	}
	
	protected void onSaved(Boolean result) {
	}

	@Override
	protected Boolean doInBackground(Integer... params) {
		return saveInBackground(params);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		onSaved(result);
	}
}
