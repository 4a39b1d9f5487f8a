/*
 * Reads app and device information through a Context taken once from MyApp.getContext() when the
 * class is initialized. It also builds a path for a cache directory. getAppVersionName returns ""
 * when the package lookup fails.
 */
package com.wx.one.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.wx.one.MyApp;

import java.io.File;

public class SystemUtils {
	private static Context context = MyApp.getContext();
	public static String getAppVersionName() {
		String versionName;
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		}catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			versionName ="";
		}
		return versionName;
	}
	/**
	 * Both device IDs come from TelephonyManager; on Android this needs phone-state permission,
	 * and the result can be null.
	 */
	public static String getIMEI() {
		return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
	}
	public static String getIMSI() {
		return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
	}


	/**
	 * Uses the passed Context, not the static one; the directory is not created here.
	 */
	public static String getCachePath(Context mContext) {
		return mContext.getFilesDir() + File.separator + "mydoctor";
	}




}
