/*
 * Thin wrappers over android.util.Log that pass null messages through String.valueOf, so they log
 * "null" instead of throwing.
 */
package com.wx.one.util;

import android.util.Log;

/**
 * Log lines of the newer screens (tag "WX" unless one is given).
 */
public class LogUtil {
    private static final String TAG = "WX";

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void print(String tag, String msg) {
        log(tag, msg);
    }

    public static void logUrl(String url) {
        Log.d(TAG, "url: " + url);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }
}
