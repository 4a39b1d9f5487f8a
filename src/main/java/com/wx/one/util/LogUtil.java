package com.wx.one.util;

import android.util.Log;

/**
 * Debug log of the newer screens, under the caller's tag.
 */
public class LogUtil {

    public static void log(String tag, String msg) {
        Log.d(tag, msg + "");
    }

    public static void print(String tag, String msg) {
        log(tag, msg);
    }
}
