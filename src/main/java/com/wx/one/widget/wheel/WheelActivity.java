/*
 * Shows a bottom dialog with three linked wheels for province, city and district, filled from the
 * area.json asset, and returns the chosen names and codes to the caller. onCreate builds the
 * dialog and its wheels first, because setUpData then parses the text into a province name array
 * plus name-keyed maps of cities, districts and codes, and fills the wheels. Each wheel change
 * goes to onChanged, which cascades downward: updateCities rebuilds the city wheel and calls
 * updateAreas, which rebuilds the district wheel, and both refresh the shared mCurrent* name and
 * code fields. The confirm view packs those fields into the result, and any dismissal of the
 * dialog finishes the activity.
 */
package com.wx.one.widget.wheel;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.widget.TextView;

import com.wx.one.R;
import com.wx.one.base.BaseActivity;
import com.wx.one.bean.FixedValue;
import com.wx.one.MyApp;
import com.wx.one.util.CommonUtils;
import com.wx.one.util.FileKeyUtils;
import com.wx.one.util.JsonParser;
import com.wx.one.widget.wheel.adapter.ArrayWheelAdapter;
import com.wx.one.widget.wheel.model.CityModel;
import com.wx.one.widget.wheel.model.DistrictModel;
import com.wx.one.widget.wheel.model.ProvinceModel;
import com.wx.one.widget.wheel.widget.OnWheelChangedListener;
import com.wx.one.widget.wheel.widget.WheelView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 省市区选择控件
 */
public class WheelActivity extends BaseActivity implements OnWheelChangedListener {

    /**
     * Whole text of area.json as read by initJsonData; both parsing methods read it, and it stays
     * null if the asset could not be read.
     */
    private String jsonDataString;

	/** 省份名称数组 */
    protected String[] mProvinceDatas;
	/** key - 省 value - 市 */
    protected Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
	/** key - 市 values - 区 */
    protected Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();
	/** key - 市名+区名 value - 区编码 */
    protected Map<String, String> mDistrictCodeDatasMap = new HashMap<String, String>();
	/** key - 市 - id */
    protected Map<String, String> mCityCodeDatasMap = new HashMap<String, String>();
	/** key - 省 - id */
    protected Map<String, String> mProviceCodeDatasMap = new HashMap<String, String>();

    /** 当前省的名称 */
    protected String mCurrentProviceName;
    /** 当前市的名称 */
    protected String mCurrentCityName;
	/** 当前区的名称 */
    protected String mCurrentDistrictName = "";
	/** 当前区的编码 */
    protected String mCurrentDistricCode = "";
	/** 当前市的编码 */
    protected String mCurrentCityCode = "";
	/** 当前省的编码 */
    protected String mCurrentProviceCode = "";

    /**
     * Found in the dialog layout by showDialog; they stay null until it runs, so setUpData and
     * setUpListener must come after it.
     */
    private WheelView mViewProvince;
    private WheelView mViewCity;
    private WheelView mViewDistrict;

    /**
     * Label of the extra leading entry that initProvinceJsonDatasFindDoctor adds at each level.
     */
    private String strAll = "\u5168\u90e8";

    /**
     * Holds the picker; its dismiss listener ends the activity, so the activity lives only as long
     * as this dialog.
     */
    Dialog areaPickerDlg;

    /**
     * Set from the IsFindDoctor extra, default false; chooses which parsing method fills the data.
     */
    private boolean isFindDoctor;

    /**
     * Order matters: showDialog creates the wheels that setUpData then fills, restores and listens
     * to.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showDialog();
        setUpData();
    }

    /**
     * Dismisses the dialog when the activity goes away, including after a confirm, where finish is
     * called first.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        areaPickerDlg.dismiss();
    }

    /**
     * Builds the dialog only when none exists or the existing one is not showing, so a second call
     * while it is open does nothing.
     */
    private void showDialog() {
        if (areaPickerDlg == null || !areaPickerDlg.isShowing()) {
            areaPickerDlg = new Dialog(this, R.style.common_dialog_style);

            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.dialog_area_picker, null);

            View picker = layout.findViewById(R.id.picker);
            // With density 2.0 the picker is 2.0 × 24 × 8 = 384 pixels tall; the int cast drops
            // any fraction, as in 1.33 × 192 = 255.36 becoming 255.
            MarginLayoutParams layoutParams = (MarginLayoutParams) picker.getLayoutParams();
            // 8 rows of 24dp each
            layoutParams.height =
                    (int) (getResources().getDisplayMetrics().density * 24 * 8);

            areaPickerDlg.setContentView(layout);

            Window window = areaPickerDlg.getWindow();
            android.view.WindowManager.LayoutParams requestParams = window
                    .getAttributes();
            // Widens the dialog to the screen width from CommonUtils.getScreenSize and, with the
            // gravity below, pins it to the bottom edge.
            requestParams.width =
                    CommonUtils.getScreenSize(this).x;
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.dialog_anin_rise_style);

            TextView btn_cancel = (TextView) layout.findViewById(R.id.close);
            // tv_title is bound to the confirm view, so a tap on it returns the selection.
            TextView tv_title = (TextView) layout.findViewById(R.id.confirm);
            mViewProvince = (WheelView) layout.findViewById(R.id.id_province);
            mViewCity = (WheelView) layout.findViewById(R.id.id_city);
            mViewDistrict = (WheelView) layout.findViewById(R.id.id_district);
            // Called only after the three wheels are assigned; onChanged compares against them to
            // tell which wheel moved.
            setUpListener();

            btn_cancel.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Cancelling dismisses the dialog, so the dismiss listener finishes the
                    // activity without setResult having been called, and the caller receives the
                    // default canceled result.
                    areaPickerDlg.cancel();
                }
            });
            tv_title.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    showSelectedResult();
                }
            });
            // A cancel or any other dismissal finishes the activity, so it does not stay open
            // behind a closed dialog.
            areaPickerDlg.setOnDismissListener(new OnDismissListener(){
                @Override
                public void onDismiss(DialogInterface dialog) {
                    WheelActivity.this.finish();
                }
            });

            areaPickerDlg.show();
        }
    }

    /**
	 * 添加监听事件
	 */
    private void setUpListener(){
        mViewProvince.addChangingListener(this);
        mViewCity.addChangingListener(this);
        mViewDistrict.addChangingListener(this);
    }

    /**
     * Parses the data, fills the province wheel, lets updateCities fill the other two, then
     * restores a choice passed in the intent extras.
     */
    private void setUpData() {
        isFindDoctor = getIntent().getBooleanExtra("IsFindDoctor", false);
        initJsonData();
        // The find-doctor variant adds a leading strAll entry at every level; the plain one keeps
        // the asset data as it is.
        if (isFindDoctor) {
            initProvinceJsonDatasFindDoctor();
        } else {
            initProvinceJsonDatas();
        }
        mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(
                WheelActivity.this, mProvinceDatas));
        mViewProvince.setVisibleItems(10);
        mViewCity.setVisibleItems(10);
        mViewDistrict.setVisibleItems(10);
        // updateCities already calls updateAreas, so after these lines the three wheels and the
        // mCurrent* fields describe the entries the wheels start on.
        updateCities();
        updateAreas();

        Intent intent = getIntent();
        if(intent != null){
            String ProviceName = intent.getStringExtra("ProviceName");
            String CityName = intent.getStringExtra("CityName");
            String DistrictName = intent.getStringExtra("DistrictName");
            // A previous choice is restored in the order province, city, district, and each step
            // needs the one before. An empty province name, or one shorter than 3 characters,
            // stops the restore and keeps the default first entries; so does a name missing from
            // the area data, at its own step.
            if (!TextUtils.isEmpty(ProviceName) && ProviceName.length() >= 3) {
                for (int i = 0; i < mProvinceDatas.length; i++) {
                    if (mProvinceDatas[i].equals(ProviceName)) {
                        // The name is set here as well as the wheel position, because the city
                        // lookup below reads mCurrentProviceName.
                        mCurrentProviceName = ProviceName;
                        mViewProvince.setCurrentItem(i);
                        break;
                    }
                }
            } else {
                return;
            }
            if (!TextUtils.isEmpty(CityName)) {
                // mCurrentProviceName is the province the wheel shows, restored or not.
                String[] cities = mCitisDatasMap.get(mCurrentProviceName);
                // A city missing from this array leaves mCurrentCityName as updateAreas set it, so
                // the district step then searches that city's districts.
                for (int j = 0; j < cities.length; j++) {
                    if (cities[j].equals(CityName)) {
                        mCurrentCityName = CityName;
                        mViewCity.setCurrentItem(j);
                        break;
                    }
                }
            } else {
                return;
            }
            if (!TextUtils.isEmpty(DistrictName)) {
                // Districts are looked up by city name alone, the same key the parsers used.
                String[] areas = mDistrictDatasMap.get(mCurrentCityName);
                for (int k = 0; k < areas.length; k++) {
                    if (areas[k].equals(DistrictName)) {
                        mCurrentDistrictName = DistrictName;
                        mViewDistrict.setCurrentItem(k);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Reads the whole asset into jsonDataString through FileKeyUtils.readStream; an IOException is
     * only printed, leaving the field null for the parsers.
     */
    private void initJsonData() {

        try {
            AssetManager asset = MyApp.getContext().getAssets();
            InputStream input = asset.open("area.json");
            jsonDataString = FileKeyUtils.readStream(input);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cascades changes downward: a province change rebuilds cities and districts, a city change
     * rebuilds districts, and a district change only refreshes the current district name and code.
     */
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == mViewProvince) {
            updateCities();
        } else if (wheel == mViewCity) {
            updateAreas();
        } else if (wheel == mViewDistrict) {
            // newValue indexes the same array updateAreas gave the district wheel for this city,
            // so position and name stay in step.
            mCurrentDistrictName = mDistrictDatasMap.get(mCurrentCityName)[newValue];
            // Codes are keyed by city name followed by district name, e.g. city X and district Y
            // look up XY.
            mCurrentDistricCode = mDistrictCodeDatasMap.get(mCurrentCityName + mCurrentDistrictName);
        }
    }

    /**
	 * 根据当前的市，更新区WheelView的信息
	 */
    private void updateAreas() {
        // Reads the city wheel position, which updateCities resets to 0 whenever the province
        // changes, so it stays inside the current city array.
        int pCurrent = mViewCity.getCurrentItem();
        // A province with no city list has the one blank row that updateCities put in.
        String[] cities = mCitisDatasMap.get(mCurrentProviceName);
        // An empty name then misses the code and district maps unless some city is named empty, so
        // the district wheel gets one blank row.
        mCurrentCityName = cities == null || cities.length == 0 ? "" : cities[pCurrent];
        mCurrentCityCode = mCityCodeDatasMap.get(mCurrentCityName);
        String[] areas = mDistrictDatasMap.get(mCurrentCityName);

        // The one-row fallback keeps the wheel from getting an empty adapter and makes areas[0]
        // below always valid.
        if (areas == null || areas.length == 0) {
            areas = new String[] { "" };
        }
        mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(this, areas));
        mViewDistrict.setCurrentItem(0);
        mCurrentDistrictName = areas[0];
        // Selection is reset to the first district, and its code comes from the same city+district
        // key the parsers built; it is null when no such key exists.
        mCurrentDistricCode = mDistrictCodeDatasMap.get(mCurrentCityName + mCurrentDistrictName);
    }

	/**
	 * 根据当前的省，更新市WheelView的信息
	 */
    private void updateCities() {
        // Called on a province change and from setUpData; it turns the province wheel position
        // into the current province name and code.
        int pCurrent = mViewProvince.getCurrentItem();
        mCurrentProviceName = mProvinceDatas[pCurrent];
        mCurrentProviceCode = mProviceCodeDatasMap.get(mCurrentProviceName);
        String[] cities = mCitisDatasMap.get(mCurrentProviceName);

        // A province without a city list shows one blank row instead of an empty wheel.
        if (cities == null || cities.length == 0) {
            cities = new String[]{""};
        }
        mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
        // Resetting to 0 before updateAreas matters: a position left from a longer list could
        // exceed the new array and overflow in cities[pCurrent].
        mViewCity.setCurrentItem(0);
        updateAreas();
    }
    
    /**
     * Packs the current names and codes, which onChanged and the update methods keep in step with
     * the wheels, into the result and closes the activity.
     */
    final void showSelectedResult() {
        Intent intent = new Intent();
        intent.putExtra("ProviceName", mCurrentProviceName);  //省名
        intent.putExtra("CityName", mCurrentCityName);  //市名
        intent.putExtra("DistrictName", mCurrentDistrictName);  //区名
        intent.putExtra("ProviceCode", mCurrentProviceCode);
        intent.putExtra("CityCode", mCurrentCityCode);
        intent.putExtra("DistrictCode", mCurrentDistricCode);
        // Callers read the choice under result code FixedValue.CODE_WheelResult. A code extra can be null when its lookup
        // by name found no entry.
        setResult(FixedValue.CODE_WheelResult, intent);
        finish();
    }
    
	/**
	 * 解析省市区的JSON数据
	 */
    private void initProvinceJsonDatas()
    {
        getAssets();

        try
        {
            // Any failure in parsing or in the walk below is caught by the Throwable handler,
            // which only prints it, so the arrays and maps may be left partly filled.
            List<ProvinceModel> jsonData = JsonParser.parseList(jsonDataString, ProvinceModel.class);// 获取JSON解析的数据源

            ProvinceModel mProvinceModel = null;

            // Seeds the current fields from the first province, its first city and that city's
            // first district.
            if (jsonData != null && !jsonData.isEmpty()) {
                mCurrentProviceName = jsonData.get(0).getName();
                mCurrentProviceCode = jsonData.get(0).getCode();
                List<CityModel> mCityModel = jsonData.get(0).getChildren();
                if (mCityModel != null && !mCityModel.isEmpty()) {
                    mCurrentCityName =mCityModel.get(0).getName();
                    mCurrentCityCode = mCityModel.get(0).getCode();
                    List<DistrictModel> mDistrictModel = mCityModel.get(0).getChildren();
                    mCurrentDistrictName = mDistrictModel.get(0).getName();
                    mCurrentDistricCode = mDistrictModel.get(0).getCode();
                }
            }

            // Index i here is the province wheel's position i, since the wheel adapter is built
            // from this array.
            mProvinceDatas = new String[jsonData.size()]; // 所有省
            for (int i = 0; i < jsonData.size(); i++)
            {// 遍历所有省的数据
                mProvinceModel = jsonData.get(i);
                mProvinceDatas[i] = mProvinceModel.getName();
                mProviceCodeDatasMap.put(mProvinceModel.getName(), mProvinceModel.getCode());
                List<CityModel> mCitiesList = mProvinceModel.getChildren(); // 获取某省下面的市

                // City names keep the list order, which is the city wheel order updateCities
                // shows.
                String[] cityNames = new String[mCitiesList.size()]; // 该省 下面所有市的数组

                for (int j = 0; j < mCitiesList.size(); j++) {
                    CityModel mCityModel2 = mCitiesList.get(j); // 取市的对象
                    cityNames[j] = mCityModel2.getName();
                    mCityCodeDatasMap.put(mCityModel2.getName(), mCityModel2.getCode()); // 市名、市的编号
                    List<DistrictModel> mDistrictModels = mCityModel2.getChildren();
                    String[] areas = new String[mDistrictModels.size()]; // 该市下面的所有区

                    DistrictModel[] mDistrictModels2 = new DistrictModel[mDistrictModels.size()]; // 该市下所有地区对象的数组
                    for (int k = 0; k < mDistrictModels.size(); k++) {
                        DistrictModel mDistrictModel1 = mDistrictModels.get(k);
                        DistrictModel districtModel = new DistrictModel(mDistrictModel1.getName(), mDistrictModel1.getCode());
                        // The district code key joins city and district name, e.g. X and Y give
                        // XY, matching the lookups in onChanged and updateAreas.
                        mDistrictCodeDatasMap.put(mCityModel2.getName()+mDistrictModel1.getName(),mDistrictModel1.getCode());

                        mDistrictModels2[k] = districtModel;

                        areas[k] = districtModel.getName();
                    }
                    // Keyed by city name alone: a later city with the same name in another
                    // province replaces this entry.
                    mDistrictDatasMap.put(cityNames[j], areas); // 市 -区/县 的数据，保存到mDistrictDatasMap
                }

                mCitisDatasMap.put(mProvinceModel.getName(), cityNames);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Same walk as initProvinceJsonDatas, but first adds strAll entries: a leading province with
     * one city and one district, both named strAll with district code 1, a leading city in each
     * other province, and a leading district with code 0 in each other city.
     */
    private void initProvinceJsonDatasFindDoctor()
    {
        getAssets();

        try
        {
            List<ProvinceModel> jsonData = JsonParser.parseList(jsonDataString, ProvinceModel.class);// 获取JSON解析的数据源

            ProvinceModel mProvinceModel = null;

            ArrayList<CityModel> cityModels = new ArrayList<CityModel>();
            ArrayList<DistrictModel> districtModels = new ArrayList<DistrictModel>();

            // districtModels and cityModels are shared: the leading city of each real province
            // reuses this same district list.
            districtModels.add(0, new DistrictModel(strAll, "1"));
            cityModels.add(0, new CityModel(strAll, districtModels));

            jsonData.add(0, new ProvinceModel(strAll, cityModels));

            if (jsonData != null && !jsonData.isEmpty()) {
                mCurrentProviceName = jsonData.get(0).getName();
                mCurrentProviceCode = jsonData.get(0).getCode();
                List<CityModel> mCityModel = jsonData.get(0).getChildren();
                if (mCityModel != null && !mCityModel.isEmpty()) {
                    mCurrentCityName =mCityModel.get(0).getName();
                    mCurrentCityCode = mCityModel.get(0).getCode();
                    List<DistrictModel> mDistrictModel = mCityModel.get(0).getChildren();
                    mCurrentDistrictName = mDistrictModel.get(0).getName();
                    mCurrentDistricCode = mDistrictModel.get(0).getCode();
                }
            }

            mProvinceDatas = new String[jsonData.size()]; // 所有省
            for (int i = 0; i < jsonData.size(); i++)
            {// 遍历所有省的数据
                mProvinceModel = jsonData.get(i);
                mProvinceDatas[i] = mProvinceModel.getName();
                mProviceCodeDatasMap.put(mProvinceModel.getName(), mProvinceModel.getCode());
                List<CityModel> mCitiesList = mProvinceModel.getChildren(); // 获取某省下面的市

                // The leading province is skipped because its city list already starts with the
                // strAll city.
                if (i != 0) {
                    mCitiesList.add(0, new CityModel(strAll, districtModels));
                }

                String[] cityNames = new String[mCitiesList.size()]; // 该省 下面所有市的数组

                for (int j = 0; j < mCitiesList.size(); j++) {
                    CityModel mCityModel2 = mCitiesList.get(j); // 取市的对象
                    cityNames[j] = mCityModel2.getName();
                    mCityCodeDatasMap.put(mCityModel2.getName(), mCityModel2.getCode()); // 市名、市的编号
                    List<DistrictModel> mDistrictModels = mCityModel2.getChildren();

                    // The leading city is skipped, since its district list is the shared one;
                    // adding to it here would grow it once per province.
                    if (j != 0) {
                        mDistrictModels.add(0, new DistrictModel(strAll, "0"));
                    }

                    String[] areas = new String[mDistrictModels.size()]; // 该市下面的所有区

                    DistrictModel[] mDistrictModels2 = new DistrictModel[mDistrictModels.size()]; // 该市下所有地区对象的数组
                    for (int k = 0; k < mDistrictModels.size(); k++) {
                        DistrictModel mDistrictModel1 = mDistrictModels.get(k);
                        DistrictModel districtModel = new DistrictModel(mDistrictModel1.getName(), mDistrictModel1.getCode());
                        // A real city's strAll district stores code 0 under that city name plus
                        // strAll, while strAll followed by strAll maps to 1 from the leading
                        // cities.
                        mDistrictCodeDatasMap.put(mCityModel2.getName()+mDistrictModel1.getName(),mDistrictModel1.getCode());

                        mDistrictModels2[k] = districtModel;

                        areas[k] = districtModel.getName();
                    }
                    mDistrictDatasMap.put(cityNames[j], areas); // 市 -区/县 的数据，保存到mDistrictDatasMap
                }

                mCitisDatasMap.put(mProvinceModel.getName(), cityNames);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    
}
