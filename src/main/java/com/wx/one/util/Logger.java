/*
 * Static wrappers over android.util.Log, all gated by the IS_LOG switch; overloads without a tag
 * use the "WX" tag.
 */
package com.wx.one.util;

import android.util.Log;

public class Logger {
    private static final String LOG_TAG = "WX";
    private static final boolean IS_LOG = true;

    /**
     * Appending "" turns a null msg into the text "null" before it reaches Log.
     */
    public static void e(String msg) {
        if (IS_LOG)
            Log.e(LOG_TAG, msg + "");
    }

    public static void e(Throwable e) {
        if (IS_LOG)
            Log.e(LOG_TAG, Log.getStackTraceString(e));
    }

    public static void i(String msg) {
        if (IS_LOG)
            Log.i(LOG_TAG, msg + "");
    }

    public static void d(String msg) {
        if (IS_LOG)
            Log.d(LOG_TAG, msg + "");
    }

    public static void d(String tag, String msg) {
        if (IS_LOG)
            Log.d(tag, msg + "");
    }

    /**
     * The name and msg forms join the two with no separator; name "load:" and msg "ok" log
     * "load:ok".
     */
    public static void d(String tag, String name, String msg) {
        if (IS_LOG)
            Log.d(tag, name + msg);
    }

    public static void i(String tag, String msg) {
        if (IS_LOG)
            Log.i(tag, msg + "");
    }

    public static void e(String tag, String msg) {
        if (IS_LOG)
            Log.e(tag, msg + "");
    }

    public static void e(String tag, String name, String msg) {
        if (IS_LOG)
            Log.e(tag, name + msg);
    }
}
