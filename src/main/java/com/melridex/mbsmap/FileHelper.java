/*
 * Streams the gzip file src through a GZIPInputStream into dst in 8 KB chunks; try-with-resources
 * closes both streams on success and on failure.
 */
package com.melridex.mbsmap;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

/**
 * Unpacks a downloaded .mbs file, which is the gzip-compressed XML.
 */
public class FileHelper {

	/** Writes the unpacked text of src to dst; false when src is not gzip data or on any I/O error. */
	public static boolean decompress(String src, String dst) {
		try (InputStream in = new GZIPInputStream(new FileInputStream(src));
				OutputStream out = new FileOutputStream(dst)) {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
