/*
 * Shows a map around a place passed in through the latitude and longitude extras. onCreate sets
 * zoom 16, registers this class as the GeoCoder listener and starts a reverse geocode for the
 * point. The result callback clears the map, drops a marker on the returned location, centres the
 * map there and stores the returned address. Each lifecycle step is passed on to the MapView.
 */
package com.wx.one.activity.other;

import android.os.Bundle;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.wx.one.R;
import com.wx.one.base.BaseActivity;
import com.wx.one.util.CommonUtils;

/**
 * 地图详情
 * 
 */
public class MapActivity extends BaseActivity implements OnGetGeoCoderResultListener {
	private GeoCoder geoCoder;  //地址解析
	private BaiduMap baiduMap;  
	private MapView mapView;  //地图控件
	private String address;  //地址（具体位置）
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hospital_map);
		setSwipeEnabled(false);
		
		initTitle();
		title_name.setText(R.string.hospital_place_text100);
		
		// 经纬度
		double latitude = getIntent().getDoubleExtra("latitude", -1);
		double longitude = getIntent().getDoubleExtra("longitude", -1);

		mapView = (MapView) findViewById(R.id.mapView);
		baiduMap = mapView.getMap();
		// The zoom is set before any search, so the later centring keeps this zoom.
		MapStatusUpdate update = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(16).build());
		baiduMap.setMapStatus(update);
		
		geoCoder = GeoCoder.newInstance(); // 初始化搜索模块,注册事件监听
		geoCoder.setOnGetGeoCodeResultListener(this);
		reverseGeocode(latitude, longitude);  // 逆地理编码
	}

	
	/* 逆地理编码 */
	private void reverseGeocode(double latitude, double longitude) { 
		// Any value at or below zero counts as missing, so a latitude of -33 or a longitude of -70
		// is refused like the -1 default, and no search starts.
		if (latitude <= 0 || longitude <= 0) {
			CommonUtils.showToast("该位置暂无具体地址信息");
		} else {
			LatLng ll = new LatLng(latitude, longitude);
			geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
		}
	}
	
	
	@Override
	protected void onDestroy() {
		// The MapView is told of the screen's destroy, pause and resume, each in its own override.
		mapView.onDestroy();
		super.onDestroy();
	}
	
	
	@Override
	protected void onPause() {
		mapView.onPause();
		super.onPause();
	}
	
	
	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();
	}

	
	/* 地理编码 */
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {  //没有返回结果
			Toast.makeText(MapActivity.this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
		} else {
			// Marks the found spot, centres on it and shows its coordinates in a toast; %f prints
			// each with six decimals.
			baiduMap.clear();
			baiduMap.addOverlay(new MarkerOptions().position(result.getLocation())
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_point)));
			baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result.getLocation()));
			String strInfo = String.format("纬度：%f 经度：%f", result.getLocation().latitude, result.getLocation().longitude);
			Toast.makeText(MapActivity.this, strInfo, Toast.LENGTH_LONG).show();
		}
	}

	
	/* 反地理编码 */
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {   
			Toast.makeText(MapActivity.this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show(); //没有搜索到结果
		} else {
			// Clearing first leaves a single marker even if results arrive more than once.
			baiduMap.clear();
			baiduMap.addOverlay(new MarkerOptions().position(result.getLocation()).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_point)));
			baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result.getLocation()));
			
			address = result.getAddress();  //具体地址
		}
	}
	
}
