/*
 * Static helpers that read or write one typed value in a named SharedPreferences file. Each call
 * opens the file by name in multi-process mode and keeps no handle between calls, so callers pass
 * the same file name to a getter as to its matching setter.
 */
package com.melridex.CarAssistant.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
    /**
     * Returns defaultValue when aName is absent; a key stored under another type makes getInt
     * throw ClassCastException, so every read must use the type its setter wrote.
     */
    public static int getIntPref(Context aContext, String aPrefsName, String aName, int defaultValue){
        SharedPreferences prefs = aContext.getSharedPreferences(aPrefsName,Context.MODE_MULTI_PROCESS);
        return prefs.getInt(aName, defaultValue);
    }

    public static long getLongPref(Context aContext, String aPrefsName, String aName, long defaultValue){
        SharedPreferences prefs = aContext.getSharedPreferences(aPrefsName,Context.MODE_MULTI_PROCESS);
        return prefs.getLong(aName, defaultValue);
    }

    public static String getStringPref(Context aContext, String aPrefsName, String aName, String defaultValue){
        SharedPreferences prefs = aContext.getSharedPreferences(aPrefsName,Context.MODE_MULTI_PROCESS);
        // With a null defaultValue, a missing key yields null, so callers must handle null.
        return prefs.getString(aName, defaultValue);
    }

    public static boolean getBooleanPref(Context aContext, String aPrefsName, String aName, boolean defaultValue){
        SharedPreferences prefs = aContext.getSharedPreferences(aPrefsName,Context.MODE_MULTI_PROCESS);
        return prefs.getBoolean(aName, defaultValue);
    }


    /**
     * Each setter opens its own editor and commits one key; commit writes to storage synchronously
     * before returning, so calling a setter on the main thread waits for the disk.
     */
    public static void setLongPref(Context context, String aPrefsName, String key, long value){
        SharedPreferences prefs = context.getSharedPreferences(aPrefsName,Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static void setStringPref(Context context, String aPrefsName, String key, String value){
        SharedPreferences prefs = context.getSharedPreferences(aPrefsName,Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void setBooleanPref(Context context, String aPrefsName, String key, boolean value){
        SharedPreferences prefs = context.getSharedPreferences(aPrefsName,Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }
}
