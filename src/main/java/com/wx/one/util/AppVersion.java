/*
 * Reads the installed package's version code and name from the package manager through the
 * application context. If the lookup fails, the code is 0 and the name is "".
 */
package com.wx.one.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.wx.one.MyApp;

/**
 * The installed app's version code and name (from the manifest).
 */
public class AppVersion {

    public static int getVersionCode() {
        PackageInfo info = packageInfo();
        // 0 means the package info could not be read.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName() {
        PackageInfo info = packageInfo();
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo packageInfo() {
        try {
            // Flags 0 ask for the basic package info only, which already includes both version
            // fields.
            return MyApp.getContext().getPackageManager().getPackageInfo(MyApp.getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
