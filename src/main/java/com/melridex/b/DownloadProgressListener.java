/*
 * Callback that receives the number of bytes in each chunk copied during a download.
 */
package com.melridex.b;

public interface DownloadProgressListener {
	void onBytesRead(int bytesRead);
}
