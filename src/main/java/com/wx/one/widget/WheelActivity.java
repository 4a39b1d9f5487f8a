/*
 * Lets the user pick a province, city and district on three linked wheels in a bottom dialog and
 * returns the names and codes to the caller. onCreate builds the dialog first, which finds the
 * wheels, then reads area.json, parses it into lookup maps and fills the wheels. A turn on a
 * higher wheel rebuilds the wheels below it, resets them to their first row and updates the
 * selected names and codes. Names in the starting intent preselect rows, any dismissal finishes
 * the activity, and confirm also returns RESULT_OK.
 */
package com.wx.one.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.wx.one.R;
import com.wx.one.base.BaseActivity;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class description: 地区选择
 */
public class WheelActivity extends BaseActivity implements OnClickListener, OnWheelChangedListener {

    private WheelView provincePicker;
    private WheelView cityPicker;
    private WheelView districtPicker;
    /**
     * Raw text of area.json; it stays null if the asset cannot be read.
     */
    private String areaJson;

    /**
     * 地区选择对话框
     */
    Dialog areaDialog;

    /**
     * cityNames 省-市
     */
    protected Map<String, String[]> cityNames = new HashMap<>();

    /**
     * districtNames 市-地区
     */
    protected Map<String, String[]> districtNames = new HashMap<>();

    /**
     * districtCodes 所有地区代码
     */
    protected Map<String, String> districtCodes = new HashMap<>();

    /**
     * cityCodes 所有代表码
     */
    protected Map<String, String> cityCodes = new HashMap<>();

    /**
     * provinceCodes 所有代表码
     */
    protected Map<String, String> provinceCodes = new HashMap<>();

    /**
     * 所有省名
     */
    protected String[] provinceNames;

    /**
     * 选中的市
     */
    protected String selectedCity;

    /**
     * 选中的省
     */
    protected String selectedProvince;


    /**
     * 选中的区
     */
    protected String selectedDistrict = "";
    /**
     * 选中的区代码
     */
    protected String selectedDistrictCode = "";
    /**
     * 选中的市代码
     */
    protected String selectedCityCode = "";
    /**
     * 选中的省代码
     */
    protected String selectedProvinceCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog must exist before initSelection, which uses the wheels found in its layout.
        showAreaDialog();
        initSelection();
    }

    private void showAreaDialog() {
        // A new dialog is built only when none is showing, so a call while it is open does
        // nothing.
        if (areaDialog == null || !areaDialog.isShowing()) {
            areaDialog = new Dialog(this, R.style.theme_dialog);
            View areaView = this.getLayoutInflater().inflate(R.layout.dialog_area_picker, null);

            View pickerLayout = areaView.findViewById(R.id.picker);
            MarginLayoutParams params = (MarginLayoutParams) pickerLayout.getLayoutParams();
            // The height scales with screen density; at density 3.0 it is 3.0 × 24 × 8 = 576 px.
            params.height = (int) (getResources().getDisplayMetrics().density * 24 * 8);
            areaDialog.setContentView(areaView);

            Window window = areaDialog.getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            Point screenSize = CommonUtils.getScreenSize(this);
            layoutParams.width = screenSize.x;
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.dialog_anin_rise_style);

            TextView close = (TextView) areaView.findViewById(R.id.close);
            TextView confirm = (TextView) areaView.findViewById(R.id.confirm);
            provincePicker = (WheelView) areaView.findViewById(R.id.id_province);
            cityPicker = (WheelView) areaView.findViewById(R.id.id_city);
            districtPicker = (WheelView) areaView.findViewById(R.id.id_district);

            addWheelListeners();

            // Close only dismisses; the dismiss listener then finishes without setResult, so the
            // caller receives RESULT_CANCELED.
            close.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    areaDialog.dismiss();
                }
            });

            confirm.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirm dismisses the dialog and then reports the selection through
                    // confirmSelection.
                    areaDialog.dismiss();
                    confirmSelection();
                }
            });

            areaDialog.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Any dismissal, including a back press, ends the activity.
                    finish();
                }
            });

            areaDialog.show();
        }
    }

    private void addWheelListeners() {
        // The activity is the one listener for all three wheels; onChanged tells them apart by
        // identity.
        provincePicker.addChangingListener(this);
        cityPicker.addChangingListener(this);
        districtPicker.addChangingListener(this);
    }

    private void initSelection() {
        // Loading and parsing must finish before any adapter is built, since the adapters and the
        // update methods read provinceNames and the maps.
        loadAreaJson();
        parseAreaData();
        //设置省份
        provincePicker.setViewAdapter(new ArrayWheelAdapter<>(WheelActivity.this, provinceNames));
        provincePicker.setVisibleItems(10);
        cityPicker.setVisibleItems(10);
        districtPicker.setVisibleItems(10);

        // updateProvinceWheel already refreshes the city wheel, so the next call repeats that with
        // the same rows.
        updateProvinceWheel();
        updateCityWheel();
        Intent intent = getIntent();
        if (intent != null) {
            String provinceName = intent.getStringExtra("ProviceName");
            String cityName = intent.getStringExtra("CityName");
            String districtName = intent.getStringExtra("DistrictName");
            // Preselection needs a province name of at least 3 characters; otherwise the first
            // rows stay selected.
            if (TextUtils.isEmpty(provinceName) || provinceName.length() < 3) {
                return;
            }

            // A name missing from the area data leaves the wheel's own selection in place.
            for (int i = 0; i < provinceNames.length; i++) {
                if (provinceNames[i].equals(provinceName)) {
                    // Set directly so the city lookup below uses the matched province.
                    selectedProvince = provinceName;
                    provincePicker.setCurrentItem(i);
                    break;
                }
            }

            if (TextUtils.isEmpty(cityName)) {
                return;
            }

            // If the given province was not found, this looks under the province from the default
            // selection.
            String[] cities = cityNames.get(selectedProvince);
            for (int i = 0; i < cities.length; i++) {
                if (cities[i].equals(cityName)) {
                    selectedCity = cityName;
                    cityPicker.setCurrentItem(i);
                    break;
                }
            }

            if (TextUtils.isEmpty(districtName)) {
                return;
            }

            // Uses selectedCity, which is the matched city or the one chosen by updateCityWheel.
            String[] districts = districtNames.get(selectedCity);
            for (int i = 0; i < districts.length; i++) {
                if (districts[i].equals(districtName)) {
                    selectedDistrict = districtName;
                    districtPicker.setCurrentItem(i);
                    break;
                }
            }
        }

    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Each wheel updates only the levels below it: province rebuilds city and district, city
        // rebuilds district, and district just records its row.
        if (wheel == provincePicker) {
            updateProvinceWheel();
        } else if (wheel == cityPicker) {
            updateCityWheel();
        } else if (wheel == districtPicker) {
            // The code key is city name followed by district name: city A and district B give key
            // AB, as built in parseAreaData.
            selectedDistrict = districtNames.get(selectedCity)[newValue];
            selectedDistrictCode = districtCodes.get(selectedCity + selectedDistrict);
        }
    }

    private void updateCityWheel() {
        // The row is valid for the current list because updateProvinceWheel resets the city wheel
        // to 0 before calling here.
        int pCurrent = cityPicker.getCurrentItem();
        // cityCodes and districtNames are keyed by city name alone, so a name repeated under two
        // provinces keeps the entry parsed last. A province with no city list has the empty row.
        String[] cities = cityNames.get(selectedProvince);
        selectedCity = cities == null || cities.length == 0 ? "" : cities[pCurrent];
        selectedCityCode = cityCodes.get(selectedCity);
        String[] districts = districtNames.get(selectedCity);
        if (districts == null || districts.length == 0) {
            districts = new String[]{""};
        }
        // Replacing the list resets it to the first row, so the selected district and its code
        // match what the wheel shows.
        districtPicker.setViewAdapter(new ArrayWheelAdapter<>(this, districts));
        districtPicker.setCurrentItem(0);
        selectedDistrict = districts[0];
        selectedDistrictCode = districtCodes.get(selectedCity + selectedDistrict);
    }

    private void updateProvinceWheel() {
        // The row indexes provinceNames, the array the province adapter was built from.
        int pCurrent = provincePicker.getCurrentItem();
        selectedProvince = provinceNames[pCurrent];
        selectedProvinceCode = provinceCodes.get(selectedProvince);
        String[] cities = cityNames.get(selectedProvince);
        if (cities == null || cities.length == 0) {
            cities = new String[]{""};
        }
        cityPicker.setViewAdapter(new ArrayWheelAdapter<>(this, cities));
        // Reset before updateCityWheel reads the row; otherwise a row from the previous province's
        // longer list could be out of range.
        cityPicker.setCurrentItem(0);
        updateCityWheel();
    }


    @Override
    public void onClick(View v) {
        // Cancel finishes without a result; confirm reports the current selection.
        switch (v.getId()) {
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_confirm:
                confirmSelection();
                break;
        }
    }

    final void confirmSelection() {
        Intent intent = new Intent();
        // The name keys match those initSelection reads, so a returned result can be passed back
        // in to preselect the same rows.
        intent.putExtra("ProviceName", selectedProvince);
        intent.putExtra("CityName", selectedCity);
        intent.putExtra("DistrictName", selectedDistrict);
        intent.putExtra("ProviceCode", selectedProvinceCode);
        intent.putExtra("CityCode", selectedCityCode);
        intent.putExtra("DistrictCode", selectedDistrictCode);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Parses the area json data
     */
    protected void parseAreaData() {
        AssetManager assetManager = getAssets();
        try {
            // The first province, its first city and that city's first district become the default
            // selection before any wheel is shown.
            List<ProvinceModel> provinceList = JsonParser.parseList(areaJson, ProvinceModel.class);
            if (provinceList != null && !provinceList.isEmpty()) {
                selectedProvince = provinceList.get(0).getName();
                selectedProvinceCode = provinceList.get(0).getCode();
                List<CityModel> cityList = provinceList.get(0).getChildren();
                if (cityList != null && !cityList.isEmpty()) {
                    selectedCity = cityList.get(0).getName();
                    selectedCityCode = cityList.get(0).getCode();
                    List<DistrictModel> districtList = cityList.get(0).getChildren();
                    selectedDistrict = districtList.get(0).getName();
                    selectedDistrictCode = districtList.get(0).getCode();
                }
            }

            // Keeps the JSON order, which becomes the row order of the province wheel.
            provinceNames = new String[provinceList.size()];
            // 所有省
            for (int i = 0; i < provinceList.size(); i++) {
                ProvinceModel p = provinceList.get(i);

                provinceNames[i] = p.getName();
                provinceCodes.put(p.getName(), p.getCode());

                List<CityModel> cityList = p.getChildren();
                // This local array shadows the cityNames field, so the field is reached through
                // WheelActivity.this below.
                String[] cityNames = new String[cityList.size()];
                // 所有市
                for (int j = 0; j < cityList.size(); j++) {
                    CityModel c = cityList.get(j);
                    cityNames[j] = c.getName();
                    cityCodes.put(c.getName(), c.getCode());

                    List<DistrictModel> districtList = c.getChildren();
                    String[] districtNameArray = new String[districtList.size()];
                    DistrictModel[] distrinctArray = new DistrictModel[districtList.size()];
                    // 所有地区代码
                    for (int k = 0; k < districtList.size(); k++) {
                        DistrictModel d = districtList.get(k);
                        DistrictModel districtModel = new DistrictModel(d.getName(), d.getCode());
                        // Keyed by city plus district name, so equal district names under
                        // different cities stay apart.
                        districtCodes.put(c.getName() + d.getName(), d.getCode());
                        distrinctArray[k] = districtModel;
                        districtNameArray[k] = districtModel.getName();
                    }
                    // 市-地区/县 map
                    districtNames.put(cityNames[j], districtNameArray);
                }
                // 省-市 map
                WheelActivity.this.cityNames.put(p.getName(), cityNames);
            }
        } catch (Throwable e) {
            // Any failure, including a null list, is only printed; entries added before it stay in
            // the maps and provinceNames may be left unset.
            e.printStackTrace();
        }
    }


    private void loadAreaJson() {
        try {
            // Read through the application context's assets; on failure areaJson stays null and
            // only the stack trace is printed.
            InputStream is = MyApp.getContext().getAssets().open("area.json");
            areaJson = FileKeyUtils.readStream(is);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
