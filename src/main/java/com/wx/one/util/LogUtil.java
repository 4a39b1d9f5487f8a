package com.wx.one.util;

import android.util.Log;

/** Log lines of the newer screens, under the tag "wx.one" unless a tag is given. */
public class LogUtil {
    private static final String TAG = "wx.one";

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logUrl(String url) {
        Log.d(TAG, "url: " + url);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }
}
