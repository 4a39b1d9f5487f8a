/*
 * Lets the user search for doctors to book, filtered by area, doctor type, department, sort order
 * and a typed keyword, and opens the chosen doctor's detail screen, or a doctor picked by scanning
 * a code. At start it builds the area menu from bundled province-city-district JSON, asks the
 * server for departments, and takes one location fix whose province seeds the first doctor query.
 * Every filter change, search-key press or search-button tap resets pageIndex to 0 and calls
 * requestDoctors, which reads the shared filter fields. DoctorListCallback then replaces or
 * extends doctorList, depending on hasMore. Load-more calls requestDoctors without a reset, so the
 * next page is fetched.
 */
package com.wx.one.activity.appointment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.Address;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lcp.dropdownmenulibrary.DropDownMenu;
import com.lcp.dropdownmenulibrary.OnAreaSelectedListener;
import com.lcp.dropdownmenulibrary.OnMenuSelectedListener;
import com.wx.one.R;
import com.wx.one.adapter.DoctorListAdapter2;
import com.wx.one.base.BaseActivity;
import com.wx.one.bean.AppointDoctorInfo;
import com.wx.one.bean.BaseBean;
import com.wx.one.bean.DataModel;
import com.wx.one.bean.FixedValue;
import com.wx.one.bean.UserInfo;
import com.wx.one.callback.HttpCallback;
import com.wx.one.util.ApiUrls;
import com.wx.one.util.CommonUtils;
import com.wx.one.util.DialogUtil;
import com.wx.one.util.HttpUtil;
import com.wx.one.util.JsonParser;
import com.wx.one.util.LogUtil;
import com.wx.one.util.UserInfoManager;
import com.wx.one.widget.wheel.model.CityModel;
import com.wx.one.widget.wheel.model.DistrictModel;
import com.wx.one.widget.wheel.model.ProvinceModel;
import com.wx.one.widget.xlistview.XListView;
import com.wx.one.zxing.view.ScanActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 预约挂号搜索界面
 */
public class AppointMentSearchActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        BDLocationListener, XListView.XListViewListener {
    private ImageView searchButton;
    private ImageView scanButton;
    /**
     * Backs the list adapter. The same instance is cleared and refilled, so the adapter built once
     * in refreshList keeps seeing the current results.
     */
    ArrayList<AppointDoctorInfo> doctorList;
    private View rootView; //界面布局主要根布局
    EditText searchEdit;//当前页面搜索
    private ImageView backButton;//回退
    //  ----- 下拉搜索- ---------
    private DropDownMenu dropMenu; //下拉条
    /**
     * Text of every "all" entry in the menus. requestDoctors leaves out the city and the
     * department when either equals it.
     */
    String allLabel;//搜索中全部标签
    /**
     * Name given to the synthetic first province in the area menu. When province equals it, no
     * province filter is sent.
     */
    private String defaultProvince;//默认省份
    /**
     * Doctor type chosen in menu 1. The value -1, for row 0 or nothing chosen, sends no ntype
     * parameter.
     */
    int ntype = -1;//筛选类型
    String department;//科室
    /**
     * Row chosen in menu 3. A value of 0 sends no orderby parameter.
     */
    int orderBy;//排序方式
    protected String province; //四级联动  4 省
    protected String city; // 4 级 市
    XListView listView;
    //----全局进度框
    private Dialog progressDialog;
    //列表对象
    private DoctorListAdapter2 adapter;
    /**
     * Read from the "fromflag" extra, default 0. A value of 1 selects the V3 doctor-list endpoint,
     * and the value is passed on to the detail screen.
     */
    private int fromFlag; //页面入口标判断
    //-----全局备份----
    String[] doctorTypes;
    /**
     * Filled by DepartmentCallback with allLabel at index 0. Menu 2 rows index into it directly.
     */
    String[] departments;  //科室
    String[] orderByTypes;
    protected String[] provinceNames;  // 四级第二级 省的数组
    String[] menuTitles;
    /**
     * Maps each province name to its city names, each array starting with allLabel. It is handed
     * to the area menu.
     */
    protected Map<String, String[]> provinceCities = new HashMap<>();//四级  省-市 map
    /**
     * Keyed by city name only, so cities with the same name in different provinces share one
     * entry, and the last one parsed wins.
     */
    protected Map<String, String[]> cityDistricts = new HashMap<>();//四级  市-区 map
    /**
     * The key is the city name followed by the district name. For example, city "A" and district
     * "B" give the key "AB".
     */
    protected Map<String, String> districtCodes = new HashMap<>();//存放区域行政代码的map
    /**
     * Keyed by city name, so every "all" city has the same key and later ones overwrite earlier
     * ones.
     */
    protected Map<String, String> cityCodes = new HashMap<>();//存放城市行政代码的map
    protected Map<String, String> provinceCodes = new HashMap<>();//存放省市行政代码的map
    protected String district = "";//市下面的区全部
    protected String districtCode = "";//当前区域代码；
    protected String cityCode = "";//城市级别的全部代码
    protected String provinceCode = "";//四级 省的代码
    String[] defaultMenu = {"s"};
    /**
     * Created with the activity and used only to post the delayed stop of the list's loading
     * footer.
     */
    private Handler handler = new Handler();
    //---分页----
    int pageIndex = 0;
    /**
     * Sent as "count" with every doctor request.
     */
    private final int pageSize = 10;
    /**
     * Set by requestDoctors before the request goes out. It is false when the page sent was index
     * 0, so the callback replaces the list, and true for later pages, so the callback appends.
     */
    boolean hasMore; //是否为加载更多（非第一页）

    @Override
    protected void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // A client still waiting for its fix is stopped with the screen.
        if (locationClient != null) {
            locationClient.stop();
        }
        super.onDestroy();
    }


    /**
     * initViews must run before initData. initData fills the drop menu and starts location, and
     * the location callback reads searchEdit and uses listView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = View.inflate(this, R.layout.activity_appointment_search, null);
        this.setContentView(rootView);
        initViews();
        initData();
    }

    /**
     * 初始化UI相关的组件
     */
    private void initViews() {
        // Both labels are read here, before initData, because parseAreaData and the filter checks
        // in requestDoctors compare against them.
        allLabel = getString(R.string.bbinfo_text53);
        defaultProvince = getString(R.string.appintment_infoedit5);
        progressDialog = DialogUtil.createLoadingDialog(this);
        initDropMenu();
        listView = (XListView) getView(R.id.lv_list);
        // Paging works by pulling up only. Pull-to-refresh is off, and onRefresh does nothing.
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(this);
        listView.setFooterDividersEnabled(false);
        listView.setDivider(null);
        backButton = (ImageView) getView(R.id.title_back);
        searchButton = (ImageView) getView(R.id.aas_iv_search);
        searchEdit = (EditText) getView(R.id.aas_et_text);
        scanButton=(ImageView) getView(R.id.title_right_iv);
        initListeners();
    }

    /**
     * 初始化监听器
     */
    private void initListeners() {
        backButton.setOnClickListener(this);
        scanButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        searchEdit.setOnEditorActionListener(new SearchEditorActionListener(this));
    }

    /**
     * 初始化下拉菜单
     */
    private void initDropMenu() {
        dropMenu = (DropDownMenu) getView(R.id.search_menu);
        // Four columns, matching the four arrays that updateMenuItems hands over.
        dropMenu.setmMenuCount(4);
        dropMenu.setmShowCount(6);
        dropMenu.setIsCustom(true);
        dropMenu.setShowCheck(true);
        dropMenu.setmMenuTitleTextSize(14);
        dropMenu.setmMenuTitleTextColor(Color.parseColor("#777777"));
        dropMenu.setmMenuListTextSize(16);
        dropMenu.setmMenuListTextColor(Color.BLACK);
        dropMenu.setmMenuBackColor(getResources().getColor(R.color.mWhite));
        dropMenu.setmMenuPressedBackColor(Color.parseColor("#f1f3f1"));
        dropMenu.setmMenuPressedTitleTextColor(Color.parseColor("#67c0ea"));
        dropMenu.setmCheckIcon(R.drawable.ico_make);
        dropMenu.setmUpArrow(R.drawable.arrow_up);
        dropMenu.setmDownArrow(R.drawable.arrow_down);
        menuTitles = getResources().getStringArray(R.array.apointmenutitle);
        dropMenu.setDefaultMenuTitle(menuTitles);
        dropMenu.setShowDivider(false);
        dropMenu.setmMenuListBackColor(Color.parseColor("#f1f3f1"));
        dropMenu.setmMenuListSelectorRes(R.color.white);
        dropMenu.setmArrowMarginTitle(10);
        dropMenu.setMenuSelectedListener(new MenuSelectedListener(this));
        dropMenu.setmOnAreaSelectedListener(new AreaSelectedListener(this));
    }

    /**
     * 初始化搜索默认值
     */
    private void initData() {
        doctorList = new ArrayList<>();
        fromFlag = getIntent().getIntExtra("fromflag", 0);
        doctorTypes = getResources().getStringArray(R.array.doctortypearr);
        orderByTypes = getResources().getStringArray(R.array.doctortorderby);
        //区域附加数据
        String cityJson = DataModel.getInstance().initJsonAreaData();
        parseAreaData(cityJson);//解析省市区数据
        dropMenu.setmAreaItems(provinceNames, provinceCities);//初始化地区菜单数据
        // The department request is asynchronous. updateMenuItems runs only from its callback, so
        // the type and order columns also wait for that reply.
        requestDepartments();//获取全部科系
        initLocation();
    }

    /**
     * 设置下拉菜单各列的数据
     */
    final void updateMenuItems() {
        // Column order must match the four menu titles and setmMenuCount(4). The first column gets
        // the placeholder array, and departments stays null until something assigns it.
        List<String[]> items = new ArrayList<>();
        items.add(defaultMenu);
        items.add(doctorTypes);
        items.add(departments);
        items.add(orderByTypes);
        dropMenu.setmMenuItems(items);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Adapter positions are one ahead of doctorList, so row 1 opens doctorList[0]. The doctor
        // object and fromFlag go to the detail screen.
        AppointDoctorInfo doctorInfo = doctorList.get(position - 1);
        Intent gotoDoctorDetail = new Intent(this, AppointmentDoctorDetailActivity.class);
        gotoDoctorDetail.putExtra("AppointmentDoctorInfo", doctorInfo);
        gotoDoctorDetail.putExtra("fromflag", fromFlag);
        startActivity(gotoDoctorDetail);
    }

    //------------------百度定位---------

    private LocationClient locationClient;

    /**
     * Uses the application context, GCJ-02 coordinates, address lookup and battery-saving mode
     * with a 10 s scan span. The listener stops the client after the first fix, so only one fix is
     * used.
     */
    private void initLocation() {
        locationClient = new LocationClient(getApplicationContext());
        locationClient.registerLocationListener(this);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
        option.setCoorType("gcj02");
        option.setScanSpan(10000);
        option.setIsNeedAddress(true);
        locationClient.setLocOption(option);
        locationClient.start();
        locationClient.requestLocation();
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // Only the province is used further; the other values are only logged.
        Address addr = location.getAddress();
        String province = location.getProvince();
        String city = location.getCity();
        String region = location.getDistrict();
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        LogUtil.print("address", addr + "---" + province + "---" + city + "---" + region
                + "---" + latitude + "---" + longitude);
        // Stopping here keeps this to one fix per screen. onDestroy stops the client again if no
        // fix ever came.
        locationClient.stop();
        // A fix that arrives after finish() starts no request.
        if (!isFinishing()) {
            // The province falls back in order: the located name, then the signed-in user's
            // province, then defaultProvince, which sends no province filter. For example, with no
            // located province and no user, defaultProvince is used.
            if (!TextUtils.isEmpty(province)) {
                this.province = province;
            } else {
                UserInfo user = UserInfoManager.getUserInfo();
                if (user == null || TextUtils.isEmpty(user.getProvincename())) {
                    this.province = defaultProvince;
                } else {
                    this.province = user.getProvincename();
                }
            }
            // This is the first doctor search. pageIndex is still 0 here, so the reply replaces
            // the list.
            requestDoctors();
        }
    }

    //-------------- 下拉列表加载------------

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // Fetches the next page; pageIndex already points past the last page sent.
        requestDoctors();
        // The footer stops after 2 s even if the response has not arrived. Both callback outcomes
        // also stop it.
        handler.postDelayed(new DelayedRefreshTask(this),
                2000L);
    }

    final void stopListLoading() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back: {
                finish();
            }
            break;
            case R.id.aas_iv_search:
                // Resetting to 0 makes requestDoctors treat this as a new search, so the reply
                // replaces the list.
                pageIndex=0;
                requestDoctors();
                break;
            case R.id.title_right_iv:
                Intent gotoScan = new Intent(this, ScanActivity.class);
                // The scan result comes back through onActivityResult under the same request code.
                startActivityForResult(gotoScan, FixedValue.CODE_req_qr);
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only the scan request is handled, and only when a result intent came back; resultCode is
        // not looked at.
        if (FixedValue.CODE_req_qr == requestCode && intent != null) {
            String scanResult = intent.getStringExtra("resultString");
            // The marker may appear anywhere in the text, not only at its start.
            if (!TextUtils.isEmpty(scanResult) && scanResult.contains("WXYS_")) {//如果扫描到的是医生id就跳转到医生详情
                // Takes the text after the last underscore, e.g. "WXYS_123" gives "123". The
                // detail screen parses this with Integer.parseInt, so a tail that is no decimal
                // integer is refused here.
                String doctId = scanResult.substring(scanResult.lastIndexOf("_") + 1);
                try {
                    Integer.parseInt(doctId);
                } catch (NumberFormatException e) {
                    CommonUtils.showMessage(getString(R.string.scan_wx_doctor));
                    return;
                }
                Intent appintmentDetIntent = new Intent(this, AppointmentDoctorDetailActivity.class);
                appintmentDetIntent.putExtra("DoctorId", doctId);
                startActivity(appintmentDetIntent);
            } else {
                // Any other scan text shows the same message as an id that is not a number.
                CommonUtils.showMessage(getString(R.string.scan_wx_doctor));
            }

        }
    }

    //---------------科室数据--------------

    private void requestDepartments() {
        // Sent with no parameters. DepartmentCallback turns the reply into menu 2.
        HashMap<String, Object> params = new HashMap<>();
        HttpUtil.request(ApiUrls.HOSPITAL_BASE_URL
                + "GetHospitalDepartment", params, createDepartmentCallback());
    }

    private HttpCallback createDepartmentCallback() {
        return new DepartmentCallback(this);
    }

    //------------------ HTTP请求Callback--------------------

    final void requestDoctors() {
        // Concatenating with "" turns the editable text into a String. An empty box sends no
        // keyword.
        String keyword = searchEdit.getText() + "";

        HashMap<String, Object> params = new HashMap<>();
        // Each filter is sent only when it narrows the search: ntype of 0 or more, a province
        // other than defaultProvince, a city other than allLabel, a non-empty department other
        // than allLabel, a keyword, and orderBy above 0.
        if (ntype >= 0) {
            params.put("ntype", ntype);
        }
        if (!TextUtils.equals(this.province, defaultProvince)) {
            params.put("provincename", this.province);
        }
        if (!TextUtils.equals(this.city, allLabel)) {
            params.put("cityname", this.city);
        }
        if (!TextUtils.isEmpty(this.department)
                && !department.equals(allLabel)
                ) {
            params.put("department", department);
        }
        if (!TextUtils.isEmpty(keyword)) {
            params.put("keyword", keyword);
        }
        if (orderBy > 0) {
            params.put("orderby", orderBy);
        }
        // Sends the current index, then advances it. For example, a new search sends Index 0 and
        // leaves pageIndex at 1, and the next load-more sends 1 and leaves 2.
        params.put("Index", pageIndex++);
        params.put("count", pageSize);
        String apiUrl = ApiUrls.DOCTOR_BASE_URL +
                (fromFlag == 1 ? "GetDoctorListV3" : "GetDoctorListV4");
        // Worked out after the increment, so pageIndex > 1 means the index just sent was above 0.
        // In the example above, hasMore is false and then true.
        hasMore = pageIndex > 1;
        HttpUtil.requestWithDialog(apiUrl, params, createDoctorCallback(), progressDialog);
    }

    private HttpCallback createDoctorCallback() {
        return new DoctorListCallback(this);
    }

    final void refreshList() {
        // The adapter is made once over doctorList. Later pages only need a change notification,
        // because the list instance stays the same.
        if (adapter == null) {
            adapter = new DoctorListAdapter2(this, doctorList);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    //-----------四层级联动数据处理---------------

    private void parseAreaData(String json) {
        try {
            List<ProvinceModel> provinces = JsonParser.parseList(json, ProvinceModel.class);
            // Builds a synthetic first province named defaultProvince. It holds one allLabel city,
            // which holds one allLabel district with code "1", using the two lists made here.
            ArrayList<CityModel> cityList = new ArrayList<>();
            ArrayList<DistrictModel> districtList = new ArrayList<>();
            districtList.add(0, new DistrictModel(allLabel, "1"));
            cityList.add(0, new CityModel(allLabel, districtList));
            provinces.add(0, new ProvinceModel(defaultProvince, cityList));
            // The first entries, all synthetic, become the initial province, city and district. As
            // a result, the first search filters by no area unless location changes the province.
            if (provinces != null && !provinces.isEmpty()) {
                this.province = provinces.get(0).getName();
                this.provinceCode = provinces.get(0).getCode();
                List<CityModel> cities = provinces.get(0).getChildren();
                if (cities != null && !cities.isEmpty()) {
                    this.city = cities.get(0).getName();
                    this.cityCode = cities.get(0).getCode();
                    List<DistrictModel> districts = cities.get(0).getChildren();
                    this.district = districts.get(0).getName();
                    this.districtCode = districts.get(0).getCode();
                }
            }
            // Names follow the parsed order, with the synthetic province first.
            provinceNames = new String[provinces.size()];
            for (int i = 0; i < provinces.size(); i++) {
                ProvinceModel province = provinces.get(i);
                provinceNames[i] = province.getName();
                provinceCodes.put(province.getName(), province.getCode());
                List<CityModel> cities = province.getChildren();
                // Province 0's city list is cityList, which already starts with the "all" city.
                // Every other province gets an "all" city that shares districtList.
                if (i != 0) {
                    cities.add(0, new CityModel(allLabel,
                            districtList));
                }
                String[] cityArr = new String[cities.size()];
                for (int j = 0; j < cities.size(); j++) {
                    CityModel city = cities.get(j);
                    cityArr[j] = city.getName();
                    cityCodes.put(city.getName(), city.getCode());
                    List<DistrictModel> districts =
                            city.getChildren();
                    // City 0 is always an "all" city whose districts already begin with the "all"
                    // entry. Skipping it keeps the shared districtList at one element. Real cities
                    // get their own "all" district with code "0".
                    if (j != 0) {
                        districts.add(0, new DistrictModel(allLabel,
                                "0"));
                    }
                    String[] districtArr = new String[districts.size()];
                    DistrictModel[] districtModels =
                            new DistrictModel[districts.size()];
                    for (int k = 0; k < districts.size(); k++) {
                        DistrictModel originDist = districts.get(k);
                        // Each district is copied into a new model, and its code is stored under
                        // the joined city-and-district key.
                        DistrictModel districtModel = new DistrictModel(originDist.getName(), originDist.getCode());
                        districtCodes.put(city.getName() + originDist.getName(), originDist.getCode());
                        districtModels[k] = districtModel;
                        districtArr[k] = districtModel.getName();
                    }
                    // The district names are stored under the city name alone.
                    cityDistricts.put(cityArr[j], districtArr);
                }
                provinceCities.put(province.getName(), cityArr);
            }
        } catch (Throwable e) {
            // Any parse error is printed and swallowed. The maps keep what was filled before the
            // error, and provinceNames stays null if the failure came before it was set.
            e.printStackTrace();
        }
    }

    /** Stops the list's loading footer once the page had time to arrive. */
    static final class DelayedRefreshTask implements Runnable {
        private final AppointMentSearchActivity activity;

        DelayedRefreshTask(AppointMentSearchActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.stopListLoading();
        }
    }

    /** The keyboard's search key searches from the first page. */
    static final class SearchEditorActionListener implements TextView.OnEditorActionListener {
        private final AppointMentSearchActivity activity;

        SearchEditorActionListener(AppointMentSearchActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Accepts the IME search action or an Enter key event. Anything else returns false, so
            // the default handling goes on.
            if (actionId != EditorInfo.IME_ACTION_SEARCH && (event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER)) {
                return false;
            }
            activity.pageIndex = 0;
            activity.requestDoctors();
            return true;
        }
    }

    /**
     * Menu 1 picks the doctor type (its first row, all types, sends none), menu 2 the department,
     * menu 3 the order (its first row, the default order, sends none); each searches from the first page.
     */
    static final class MenuSelectedListener implements OnMenuSelectedListener {
        private final AppointMentSearchActivity activity;

        MenuSelectedListener(AppointMentSearchActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSelected(View listview, int RowIndex, int ColumnIndex) {
            if (ColumnIndex == 1) {
                // Rows map straight to ntype; for example, row 2 sends ntype 2.
                activity.ntype = RowIndex > 0 ? RowIndex : -1;
            } else if (ColumnIndex == 2) {
                // The row index is used directly on departments, which DepartmentCallback sets.
                // Row 0 gives allLabel, which sends no department.
                activity.department = activity.departments[RowIndex];
            } else if (ColumnIndex == 3) {
                // The row index is the order sent; for example, row 2 sends orderby 2.
                activity.orderBy = RowIndex;
            }
            activity.pageIndex = 0;
            activity.requestDoctors();
        }
    }

    /** The area menu picks the province and city (a province alone means all its cities). */
    static final class AreaSelectedListener implements OnAreaSelectedListener {
        private final AppointMentSearchActivity activity;

        AreaSelectedListener(AppointMentSearchActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAreaSelected(String province, String city) {
            activity.province = province;
            // A null city is stored as allLabel, so requestDoctors drops the city filter.
            activity.city = city != null ? city : activity.allLabel;
            activity.pageIndex = 0;
            activity.requestDoctors();
        }
    }

    /** The departments, after an "all" entry, become the third menu. */
    static final class DepartmentCallback extends HttpCallback {
        private final AppointMentSearchActivity activity;

        DepartmentCallback(AppointMentSearchActivity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        protected void onSuccess(BaseBean baseBean) {
            JSONArray arr = baseBean.getJSONArray();
            // A missing array gives n = 0, so the menu holds only the "all" entry.
            int n = arr == null ? 0 : arr.length();
            activity.departments = new String[n + 1];
            activity.departments[0] = activity.allLabel;
            for (int i = 0; i < n; i++) {
                // optString returns an empty string when the key is absent.
                activity.departments[i + 1] = arr.optJSONObject(i).optString("Department");
            }
            activity.updateMenuItems();
        }
    }

    /** A page of doctors: the first page replaces the list, later ones add to it. */
    static final class DoctorListCallback extends HttpCallback {
        private final AppointMentSearchActivity activity;

        DoctorListCallback(AppointMentSearchActivity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        protected void onSuccess(BaseBean baseBean) {
            // hasMore was fixed when the request went out. False means the first page, so earlier
            // results are dropped.
            if (!activity.hasMore) {
                activity.doctorList.clear();
            }
            activity.doctorList.addAll(baseBean.getArrayList(AppointDoctorInfo.class));
            activity.refreshList();
            activity.stopListLoading();
            // The empty view is shown only when the list is still empty after merging.
            if (activity.doctorList.isEmpty()) {
                CommonUtils.setEmptyView(activity, activity.listView, 1);
            }
        }

        @Override
        public void onFailure(String error) {
            // After the base handling, the loading footer is stopped so it does not stay on
            // screen.
            super.onFailure(error);
            activity.stopListLoading();
        }
    }
}
