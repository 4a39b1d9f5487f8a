/*
 * Caches a result string on disk for the current baby. The file path under the app files directory
 * includes the ID from SPCfgs.getCurBabyID(), so save and load only meet the same file while the
 * same baby is selected.
 */
package com.wx.one.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

public final class SPVacPlanList
{
	protected static String TAG="SPVacPlanList";
	/** 获取缓存路径 */
	private static String getCachePath(Context mContext){
		int babyid=SPCfgs.getCurBabyID();
		return mContext.getFilesDir() + File.separator+"vaccine" + File.separator +
			   "catchVaccine"+babyid+".tmp";
	}
	/** 将获取到的列表保存到缓存 */
	public static void saveToCacheFile(Context mContext, String strResult){
		// A null or empty result is never written, so any earlier cache file for this baby stays
		// as it was.
		if( !TextUtils.isEmpty(strResult) ){
			try{ FileHelper.writeToFile(strResult, getCachePath(mContext)); }
			catch( IOException e ){
				Logger.e(TAG,"写入缓存异常");
			}
		}
	}

	public static String loadCacheFile(Context mContext){
		try{ return FileHelper.loadFromFile(new File(getCachePath(mContext))); }
		catch( IOException e ){ Logger.e(TAG,"读取缓存异常"); }
		// Reached only when the read throws IOException, so callers must handle null.
		return null;
	}
}
