/*
 * Sets up app-wide services when the process starts: a static handle to itself, the shared
 * DataCenter and WebImgCenter, the image loader, a stored app version and a location request.
 * getJobjList and getURLimage pass their arguments straight on to those two singletons. The
 * location client reports to onReceiveLocation, which saves province, city and district as JSON in
 * preferences and then stops the client.
 */
package com.wx.one.base;

import android.app.Application;
import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.wx.one.data.DataCenter;
import com.wx.one.data.IDataChange;
import com.wx.one.data.IWebImgChange;
import com.wx.one.data.WebImgCenter;
import com.wx.one.util.Logger;
import com.wx.one.util.SPCfgs;

import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends Application implements BDLocationListener {

	/**
	 * Set to the application in onCreate; getContext returns null until then.
	 */
	private static Context context;
	protected static String TAG = "MyApplication";
	private static DataCenter dataCenter;
	private static WebImgCenter webImgCenter;

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		dataCenter = DataCenter.getInstance();
		webImgCenter = WebImgCenter.getInstance();

		// The ImageLoader singleton needs this configuration before it can load images.
		initImageLoader(getApplicationContext());

		/**
		 * 存储基本信息
		 */
		SPCfgs.setAppVersion("1.0.0.0");

		// 开启地理位置定位
		initLocation();
	}

	public static Context getContext() {
		return context;
	}

	/**
	 * 获取app name
	 */
	public String getAppName() {
		return "wx.one";
	}

	/**
	 * 查询资料库中的信息 query=
	 * 
	 * @param query
	 * @param dataChg
	 */
	public String getJobjList(String query, IDataChange dataChg) {
		return dataCenter.getJobjList(query, dataChg);
	}

	/**
	 * 获取远端的图片
	 * 
	 * @param url
	 * @param imgChange
	 * @param directRtnFp
	 */
	public String getURLimage(String url, IWebImgChange imgChange,
			boolean directRtnFp) {
		return webImgCenter.getURLimage(url, imgChange, directRtnFp);
	}

	/**
	 * 初始化universalImageloader相关参数
	 * 
	 * @param context
	 */
	public static void initImageLoader(Context context) {
		// Threads run at NORM_PRIORITY - 2, that is 5 - 2 = 3; LIFO serves the newest queued
		// request first, memory keeps one size per image, and disk files are named by an MD5 hash
		// of the address.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
				.build();

		ImageLoader.getInstance().init(config);

	}

	public LocationClient mLocationClient;

	private void initLocation() {
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(this);

		LocationClientOption option = new LocationClientOption();

		option.setOpenGps(false); // 禁用GPS

		// 设置定位模式
		option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
		// 设置百度地图返回的坐标系
		option.setCoorType("gcj02");

		// 每5秒刷新一次
		option.setScanSpan(5000);
		option.setIsNeedAddress(true);

		mLocationClient.setLocOption(option);
		mLocationClient.start();
		mLocationClient.requestLocation();
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		JSONObject jobj = new JSONObject();
		try {
			// JSONObject.put with a null value removes the key, so a missing province, city or
			// district is left out of the stored object.
			jobj.put("province", location.getProvince());
			jobj.put("city", location.getCity());
			jobj.put("district", location.getDistrict());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Only the first fix is saved, since the client is stopped right after storing it, which
		// ends the 5-second periodic updates.
		SPCfgs.setLocation(jobj);

		//关闭定位
		mLocationClient.stop();
		
		Logger.i(TAG, jobj.toString());
	}

}
