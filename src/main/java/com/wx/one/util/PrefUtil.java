/*
 * Reads and writes single values in the private "config" preferences file. Missing keys give "", 0
 * or the caller's default. Writes use apply, so they are visible at once in memory and reach disk
 * in the background.
 */
package com.wx.one.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.wx.one.MyApp;

/**
 * The app's settings (the same preferences file SPUtils uses), for the newer screens.
 */
public class PrefUtil {
    private static final String SP_NAME = "config";

    private static SharedPreferences sp() {
        // Looked up on every call; the platform keeps one instance per file name, so this stays
        // cheap.
        return MyApp.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        return sp().getString(key, "");
    }

    public static void putString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key) {
        return sp().getInt(key, 0);
    }

    public static void putInt(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }
}
