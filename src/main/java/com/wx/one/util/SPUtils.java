/*
 * Reads and writes simple values in the app's private "config" preferences file. Every call looks
 * the file up again through the application context, so the methods work anywhere once the
 * application object exists. Reads fall back to "" or 0 when a key was never saved.
 */
package com.wx.one.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.wx.one.MyApp;

/**
 * 程序的 sharedpreferences 读写
 */
public class SPUtils {
    private static final String SP_NAME = "config";

    private static SharedPreferences sp() {
        return MyApp.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        return getString(key, "");
    }

    public static String getString(String key, String defValue) {
        return sp().getString(key, defValue);
    }

    public static int getInt(String key) {
        return getInt(key, 0);
    }

    public static int getInt(String key, int defValue) {
        return sp().getInt(key, defValue);
    }

    /**
     * apply() updates the in-memory values at once and writes to disk in the background, so a read
     * right after the save already sees the new value.
     */
    public static void saveString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public static void saveInt(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public static void saveBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }
}
