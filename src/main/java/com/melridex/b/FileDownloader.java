/*
 * Downloads a URL into a temporary file created in a given directory, then renames that file to
 * the destination. The bytes pass through a static stream copier that reports each chunk to a
 * single listener. The listener is a static field, so one setter call affects every later copy in
 * the process. It must be set before downloadFile runs for that download's progress to be
 * reported.
 */
package com.melridex.b;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class FileDownloader {
	private static DownloadProgressListener progressListener;
	public static void setProgressListener(DownloadProgressListener listener) {
		progressListener = listener;
	}
    public static void copyStream(InputStream inputStream,
            OutputStream outputStream) throws IOException {
        Log.d("copyStream", "in copyStream parent!!!");
        // Delegates with an 8192-byte buffer and asks for up to its full length on each read.
        copyStream(inputStream, outputStream, new byte[8192], 8192);
    }
    /**
     * Copy data from the in stream to the out stream using the given buffer
     * @param in    The stream to read from
     * @param out   The stream to write to
     * @param buffer    The buffer to use to transfer
     * @param bufferSize    The maximum amount of data to transfer with one
     *                      read/write cycle
     * @throws IOException  Any of the usual Input/Output related exceptions.
     */
    public static void copyStream(InputStream in, OutputStream out,
            byte buffer[], int bufferSize) throws IOException {
        try {
            int count;
            Log.d("copyStream", "in copyStream");
            for (;;) {
                // bufferSize must not exceed buffer.length. read may return fewer bytes than
                // requested and returns -1 only at the end of the stream.
                count = in.read(buffer, 0, bufferSize);
                if (count == -1)
                    break;
                // The listener hears each count before the write, so a chunk is reported even if
                // writing it then fails.
                if(progressListener!=null) progressListener.onBytesRead(count);
                out.write(buffer, 0, count);
            }
            Log.d("copyStream", "after copyStream");
        } catch (IOException e) {
            throw e;
        }
    }

    public static void downloadFile(String url, File destFile, File destDir) {
        File tempFile = null;

        InputStream in = null;
        OutputStream out = null;

        try {
            // The temp file goes in destDir rather than the system temp directory; renameTo
            // generally cannot move a file across filesystems.
            tempFile = File.createTempFile("download", ".tmp", destDir);

            in = new URL(url).openStream();
            out = new BufferedOutputStream(new FileOutputStream(tempFile));
            Log.d("FileDown", "before copyStream!!!  url = " + url);
            copyStream(in, out);
            tempFile.renameTo(destFile);
            // Clearing tempFile keeps the finally block from deleting it; it stays set only when
            // an earlier step threw.
            tempFile = null;
        } catch (IOException e) {
            // IO failures reach callers as an unchecked RuntimeException wrapping the cause.
            throw new RuntimeException(e);
        } finally {
            if (tempFile != null) {
                // In case exception occurred, some temp files may become garbage.
                try {
                    tempFile.delete();
                } catch (Exception e) {
                }
            }

            if (in != null) {
                try {
                    // Close failures are swallowed, so a failing close of one stream never skips
                    // closing the other.
                    in.close();
                } catch (Exception e) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
        }
    }

}
