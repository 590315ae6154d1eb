/*
 * Returns a named folder inside the app's cache folder, creating it and its parents; the result of
 * mkdirs is ignored.
 */
package com.melridex.b;

import android.content.Context;

import java.io.File;

public class FileUtil {
	/**
	 * The folder of the given name in the app's cache folder, made when missing, so that files can
	 * be written in it at once.
	 */
	public static File getDirectory(Context context, String name) {
		File dir = new File(context.getCacheDir(), name);
		dir.mkdirs();
		return dir;
	}
}
