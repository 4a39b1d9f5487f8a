package com.wx.one.util;

import android.util.Log;

/**
 * Debug log lines.
 */
public class LogUtil {
    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }
}
