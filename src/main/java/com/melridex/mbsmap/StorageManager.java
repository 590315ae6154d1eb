/*
 * Chooses and remembers a writable root folder and builds paths for temp files, logos and map data
 * beneath it. getRootDir picks the root on first use, and setRootDir picks it directly; either way
 * the code tries external storage, the sdcard folders, the app files folder and the data folder,
 * in that order. The folder name comes from MapConstants.TAG, which setRootDir saves in
 * preferences and getRootDir reads back. The path helpers create parent folders so callers can
 * write files right away.
 */
package com.melridex.mbsmap;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Environment;

import java.io.File;

public class StorageManager{
	private static StorageManager instance = null;
	private String rootPath = null;
	private String secondaryPath = null;
	private String fallbackPath = null;
	
	public static StorageManager getInstance(){
		if (instance == null) instance = new StorageManager();
		return instance;
	}
	
	public static String tempFilePath(String fn){
		String path = null;
		if (fn != null && fn.length() > 0) {
			String tpl = "%s%stmp/";
			String tmpf = String.format(tpl, StorageManager.getInstance().getRootDir(), File.separator);
			if(!NetUtil.fileExists(tmpf)) new File(tmpf).mkdirs();
			path = String.format("%s%s", tmpf, NetUtil.encryptParam(fn));
			ensureParentDir(path);
		}
		return path ;
	}

	public static String frmapPath(String cityid,String berp){
		String entpid = NetUtil.encryptParam("frmap");
		String tpl = "%s%s%s%s%s%s%s";
		String path = String.format(tpl, StorageManager.getInstance().getRootDir(), 
				File.separator, entpid, File.separator, cityid, File.separator, berp);
		return path +File.separator;
	}
	
	private boolean selectRootDir(Context ctx){
		boolean ext = android.os.Environment.getExternalStorageState()
			.equals(android.os.Environment.MEDIA_MOUNTED);
		if (ext){
			if (trySetRootDir(android.os.Environment.getExternalStorageDirectory())){
				return true;
			}
		}
		File extdir = new File(File.separator + "mnt" + File.separator + "sdcard");
		if (!extdir.exists()) extdir = new File(File.separator + "sdcard");
		if (extdir.exists() && extdir.canWrite()){
			if (trySetRootDir(extdir)){
				return true;
			}
		}
		if (ctx.getFilesDir().exists() && ctx.getFilesDir().canWrite()){
			if (trySetRootDir(ctx.getFilesDir())){
				return true;
			}
		}
		if ((Environment.getDataDirectory().exists()
				&& Environment.getDataDirectory().canWrite()))
			if (trySetRootDir(Environment.getDataDirectory()))
				return true;
		// This runs when no candidate succeeded, and it returns true only if rootPath was set,
		// here or in an earlier call.
		return rootPath != null && rootPath.length() != 0;	
	}
	
	private boolean trySetRootDir(File sdcard){
		if (!sdcard.canWrite()) return false;
		rootPath = sdcard.getAbsolutePath() + File.separator + MapConstants.TAG;
		File d = new File(rootPath);
		if (!d.exists()) d.mkdirs();
		return d.exists();
	}
	
	public static String logoPath(String fn){
		String path = null;
		if (fn != null && fn.length() > 0) {
			// A name containing "logo" keeps its tail from "logo" onward, so a/logo/x.png becomes
			// root/logo/x.png; any other name is stored under NetUtil.md5Hash of the name.
			int idx = fn.indexOf("logo");
			if (idx < 0){
				path = String.format("%s%s%s", getInstance().getRootDir(), File.separator, NetUtil.md5Hash(fn));
				ensureParentDir(path);
			} else {
				path = String.format("%s%s%s", getInstance().getRootDir(), File.separator, fn.substring(idx));
				ensureParentDir(path);
			}
		}
		return path ;
	}
	
	private static void ensureParentDir(String sp){
		if(sp != null){
			// 47 is the character '/', so only that separator is found, and idx > 0 skips a path
			// whose only slash comes first.
			int idx = sp.lastIndexOf(47);
			if(idx > 0){
				String dir = sp.substring(0, idx);
				File f = new File(dir);
				if(!f.exists()) f.mkdirs();
			}
		}
	}
	
	public boolean setRootDir(Context ctx, String tag){
		if (tag != null) {
			MapConstants.TAG = tag;
			SharedPreferences pref = ctx.getSharedPreferences("singleton_values", 
					ctx.MODE_PRIVATE);
			Editor edit = pref.edit();
			edit.putString("root_dir", tag);
			edit.commit();
		}
		return selectRootDir(ctx);
	}

	public String getRootDir(){
		if (rootPath == null) {
			Context ctx = SessionManager.getInstance().getContext();
			if (ctx == null) return null;
			SharedPreferences pref = ctx.getSharedPreferences("singleton_values", 
					ctx.MODE_PRIVATE);
			// A tag saved earlier by setRootDir replaces the default before the root is chosen.
			MapConstants.TAG = pref.getString("root_dir", MapConstants.TAG);
			selectRootDir(ctx);
		}
		if (rootPath != null) {
			// The root folder is recreated if it was removed after it was selected.
			File d = new File(rootPath);
			if (!d.exists()) {
				d.mkdirs();
			}
		}
		return rootPath;
	}
}
