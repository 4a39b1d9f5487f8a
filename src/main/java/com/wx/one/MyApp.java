/*
 * Application subclass that sets up shared services once per process: the LitePal database, the
 * global ImageLoader, the app version in SPCfgs, a Baidu location lookup and RongIM. onCreate
 * stores the instance in a static field, so getContext and getRequestQueue work only after it has
 * run. getRequestQueue casts that field back to MyApp and builds the Volley queue on first call.
 * The first location result is saved to SPCfgs as province, city and district, and the location
 * client is then stopped.
 */
package com.wx.one;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.wx.one.util.Logger;
import com.wx.one.util.SPCfgs;

import io.rong.imkit.RongIM;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

public class MyApp extends Application implements BDLocationListener {

	protected static String TAG = MyApp.class.getSimpleName();
	private static Context context;

	public void onCreate() {
		super.onCreate();
		// Set before the init calls so any static use of getContext or getRequestQueue sees this
		// instance; before this line both would see null.
		context = this;
		LitePal.initialize(this);
		MyApp.initImageLoader(getApplicationContext());

		SPCfgs.setAppVersion("1.0.0.0");

		initLocation();
		initRongIM();
	}

	public static Context getContext() {
		return context;
	}

	private RequestQueue requestQueue;

	/** The app's one Volley queue, made at first use. */
	public static synchronized RequestQueue getRequestQueue() {
		// The cast relies on context being this Application. synchronized stops two threads from
		// each building a queue.
		MyApp app = (MyApp) context;
		if (app.requestQueue == null) {
			app.requestQueue = Volley.newRequestQueue(app);
		}
		return app.requestQueue;
	}

	public String getAppName() {
		return "wx.one";
	}

	public static void initImageLoader(Context context) {
		// Thread priority is 3 (normal 5 minus 2). LIFO loads the most recently requested image
		// first, and only one size per URI is kept in the memory cache.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	/** 定位声明 */
	public LocationClient mLocationClient;

	private void initLocation() {
		try {
			mLocationClient = new LocationClient(getApplicationContext());
			mLocationClient.registerLocationListener(this);
			LocationClientOption op = new LocationClientOption();
			// Network-only, battery-saving mode in gcj02 coordinates with address fields, so
			// onReceiveLocation can read province, city and district. The 5000 ms scan span rarely
			// matters because the client is stopped on the first result.
			op.setOpenGps(false);
			op.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
			op.setCoorType("gcj02");
			op.setScanSpan(5 * 1000);
			op.setIsNeedAddress(true);
			mLocationClient.setLocOption(op);
			mLocationClient.start();
			mLocationClient.requestLocation();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Called by the location client. It builds the {province, city, district} object, stores it
	 * and stops the client, so only the first fix is kept.
	 */
	public void onReceiveLocation(BDLocation location) {
		JSONObject info = new JSONObject();
		try {
			info.put("province", location.getProvince());
			info.put("city", location.getCity());
			info.put("district", location.getDistrict());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SPCfgs.setLocation(info);
		mLocationClient.stop();
		Logger.i(TAG, info.toString());
	}

	private void initRongIM() {
		Log.v("App", "initRongIM()");
		RongIM.init(this);

		// appInfo stays null if the package lookup fails. The metadata key is read only to log it.
		ApplicationInfo appInfo = null;
		try {
			appInfo = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Log.v("App", "RONG_CLOUD_APP_KEY:" + appInfo.metaData.getString("RONG_CLOUD_APP_KEY"));

	}

}
