/*
 * Shows a hospital's detail page in a WebView and offers a button that either lists the hospital's
 * doctors or sets it as the baby's hospital. initViews reads the hospital id, name, location and
 * region names from intent extras. It then loads the hospital HTML page with the id as a query
 * parameter and exposes a JavaScript object named "myObj", whose onLocationClick opens a map at
 * the hospital's coordinates. The button's text and action depend on the "fromTag" extra. A value
 * of 1 submits the hospital through SetHospital and closes the screen on success; any other value
 * opens HospitalDoctorActivity.
 */
package com.wx.one.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.wx.one.R;
import com.wx.one.activity.other.MapActivity;
import com.wx.one.base.BaseActivity;
import com.wx.one.bean.BaseBean;
import com.wx.one.callback.HttpCallback;
import com.wx.one.util.AccountUtils;
import com.wx.one.util.ApiUrls;
import com.wx.one.util.CommonUtils;
import com.wx.one.util.DialogUtil;
import com.wx.one.util.HttpUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 医院详情界面.
 */
public class HospitalDetailActivity extends BaseActivity implements View.OnClickListener {

    private View rootView;
    private WebView webView;
    private Dialog loadingDialog;
    private String hospitalId;
    private TextView doctorButton;
    private String hospitalName;
    private String cityName;
    private String location;
    /**
     * Value 1 selects hospital-choosing mode; every other value means doctor-list mode.
     */
    private int fromTag;
    private String districtName;
    private String provinceName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = View.inflate(this, R.layout.activity_hospital_detail, null);
        setContentView(rootView);

        initViews();
        bindListeners();
    }

    /**
     * 初始化组件.
     */
    private void initViews() {

        loadingDialog = DialogUtil.createLoadingDialog(this);

        initTitle();
        title_name.setText(R.string.hospital_detail_text100);

        hospitalId = getIntent().getStringExtra("HospitalId");
        // A missing extra defaults to -1, which behaves as doctor-list mode.
        fromTag = getIntent().getIntExtra("fromTag", -1);
        // Comma-separated coordinates, longitude first. onLocationClick splits this text.
        location = getIntent().getStringExtra("HospitalLoc");
        hospitalName = getIntent().getStringExtra("HospitalName");
        provinceName = getIntent().getStringExtra("ProviceName");
        cityName = getIntent().getStringExtra("CityName");
        districtName = getIntent().getStringExtra("DistrictName");

        doctorButton = (TextView) getView(rootView, R.id.tv_ourhospital_doctor);
        if (fromTag == 1) {
            doctorButton.setText(R.string.hospital_detail_text17);
        } else {
            doctorButton.setText(R.string.hospital_detail_text6);
        }

        webView = (WebView) getView(rootView, R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setJavaScriptEnabled(true);
        // 设置背景色透明
        webView.setBackgroundColor(Color.argb(0, 0, 0, 0));
        // 添加可供JavaScript调用的接口
        webView.addJavascriptInterface(new JsInterface(this), "myObj");
        // The hospital id is appended to the page URL as given.
        webView.loadUrl(ApiUrls.WEB_URL_PREFIX + ApiUrls.WEB_URL_BASE + "/WeixiangHealth/hospital/ymgl/hospital.html?hospitalId=" + hospitalId);
    }

    /**
     * 绑定监听
     */
    private void bindListeners() {
        doctorButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ourhospital_doctor:
                if (fromTag == 1)
                    submitHospital();
                else {
                    Intent intent = new Intent(this, HospitalDoctorActivity.class);
                    intent.putExtra("HospitalId", hospitalId);
                    startActivity(intent);
                }
                break;

            default:
                break;
        }
    }

    // 打开地图
    private void openMap(String hospitalLongitude, String hospitalLatitude) {
        Intent intent = new Intent(this, MapActivity.class);
        // If either coordinate is missing, both become "-1". parseDouble then always gets a
        // number, and MapActivity receives -1.0 for both.
        if (TextUtils.isEmpty(hospitalLatitude) || TextUtils.isEmpty(hospitalLongitude)) {
            hospitalLatitude = "-1";
            hospitalLongitude = "-1";
        }
        intent.putExtra("latitude", Double.parseDouble(hospitalLatitude));
        intent.putExtra("longitude", Double.parseDouble(hospitalLongitude));
        startActivity(intent);
    }


    /**
     * 提交所选择的医院.
     */
    private void submitHospital() {
        // Each key is sent with exactly the spelling and case written here.
        Map<String, Object> bodyMap = new HashMap<>();
        bodyMap.put("babyid", AccountUtils.getBabyId());
        bodyMap.put("phonenum", AccountUtils.getPhoneNum());
        bodyMap.put("hospitalname", hospitalName);
        bodyMap.put("Provincename", provinceName);
        bodyMap.put("cityname", cityName);
        bodyMap.put("districtname", districtName);
        bodyMap.put("hospitalid", hospitalId);
        HttpUtil.request(ApiUrls.HOSPITAL_API + "SetHospital", bodyMap, createCallback(), loadingDialog);
    }

    private HttpCallback createCallback() {
        return new HttpCallback(this) {
            @Override
            protected void onSuccess(BaseBean baseBean) {

                // On success the detail screen closes, returning the user to the screen that
                // opened it.
                finish();
            }
        };
    }

    // JS调用的 接口类
    class JsInterface {

        Context context;

        public JsInterface(Context context) {
            super();
            this.context = context;
        }

        @JavascriptInterface
        public void onLocationClick(String param) {// 导航（选择地图进行导航）
            if (TextUtils.isEmpty(location)) {
                CommonUtils.showToast(R.string.hospital_detail_text19);
            } else {
                String[] parts = location.split(",");
                // For "113.2,23.1", parts[0] "113.2" is passed as longitude and parts[1] "23.1" as
                // latitude.
                openMap(parts[0], parts[1]);
            }

        }
    }
}
