/*
 * Lists doctors matching the filters chosen in a four-column dropdown menu (area, doctor type,
 * department, sort order), plus a keyword box and the device location, and fetches results from
 * the server ten at a time. At startup it builds the menu and parses the bundled area data into
 * name maps. It then requests the department list and starts a location fix; the first fix picks a
 * province and runs the first search. Each filter change or new search sets pageIndex back to 0
 * and then calls searchDoctors, which sends the current filter fields and moves on to the next
 * page. DoctorListCallback2 then either replaces the shared doctors list or adds to it, depending
 * on isLoadingMore. Tapping a row, or scanning a matching QR code, opens that doctor's detail
 * screen by id.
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
import com.wx.one.adapter.DoctorListAdapter;
import com.wx.one.activity.NewDoctorDetailActivity;
import com.wx.one.base.BaseActivity;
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
import org.json.JSONObject;

/**
 * The activity itself serves as the list's load-more listener, the row click listener and the
 * location listener; the static nested classes hold a reference to it and write its
 * package-private fields directly.
 */
public class SearchDoctorActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, BDLocationListener, XListView.XListViewListener {

    /**
     * 医生列表
     */
    XListView listView;
    /**
     * 返回按钮，扫描二维码按钮，搜索按钮
     */
    private ImageView backButton, scanButton, searchButton;
    /**
     * 查询关键字输入框
     */
    EditText searchEdit;
    /**
     * 医生数据适配器
     */
    private DoctorListAdapter adapter;
    /**
     * 医生数据
     */
    ArrayList<JSONObject> doctors;
    /**
     * 定位
     */
    private LocationClient mLocClient;
    /**
     * 省,市,区名字,及其对应的编码
     */
    protected String[] provinceNames;
    /**
     * cityMap maps a province name to its city names, and districtMap maps a city name to its
     * district names; parseAreaData fills both, and cityMap is handed to the area menu.
     */
    protected Map<String, String[]> cityMap = new HashMap<>();
    protected Map<String, String[]> districtMap = new HashMap<>();

    /**
     * District codes are keyed by the city name and district name joined together, so city C1 and
     * district D1 give the key "C1D1". City and province codes are keyed by name alone, so a
     * repeated name keeps the last code put.
     */
    protected Map<String, String> districtCodes = new HashMap<>();
    protected Map<String, String> cityCodes = new HashMap<>();
    protected Map<String, String> provinceCodes = new HashMap<>();

    /**
     * Only district gets the "" initializer; provinceName and cityName start null until
     * parseAreaData sets them from the first area entries.
     */
    protected String provinceName, cityName, district = "";
    protected String districtCode = "", cityCode = "", provinceCode = "";
    /**
     * 包含查询选项的菜单数组
     */
    String[] doctorTypes, departments, orderByItems;
    /**
     * 第一个菜单的条目
     */
    String[] defaultMenu = new String[]{"s"};
    /**
     * 菜单标题
     */
    String[] menuTitles;
    private View rootView;
    private DropDownMenu dropDownMenu;
    private Handler handler = new Handler();
    /**
     * 全部,本省,默认省的字符串
     */
    String allLabel;
    private String defaultProvince;

    /**
     * 查询条件数据
     */
    int doctorType = -1, orderBy;
    String department;
    /**
     * pageIndex is the next page to request; searchDoctors sends it and then increments it.
     */
    int pageIndex = 0;
    private final int pageSize = 10;
    /**
     * Written by searchDoctors when a request is made and read by DoctorListCallback2 when the
     * reply arrives.
     */
    boolean isLoadingMore;
    /**
     * 进度条
     */
    private Dialog progressDialog;

    /**
     * 每页加载数据
     *
     * @Title: onLoadMore
     * @Description: 加载更多时调用
     */
    @Override
    public void onLoadMore() {
        // pageIndex is not reset here, so this asks for the page after the last one requested. The
        // delayed task stops the footer after 2000 ms whether or not a reply has come.
        searchDoctors();
        handler.postDelayed(new DoctorRefreshTask(SearchDoctorActivity.this), 2000);
    }

    /**
     * Left empty; pull-to-refresh is turned off in initViews.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    protected void onResume() {
        super.onResume();

        // 友盟统计
        com.umeng.analytics.MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        // 友盟统计
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // A client still waiting for its fix is stopped with the screen.
        if (mLocClient != null) {
            mLocClient.stop();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = android.view.View.inflate(this, R.layout.activity_appointment_search, null);
        setContentView(rootView);
        // initViews must run first, because loadData writes area items into dropDownMenu, which
        // setupMenu assigns.
        initViews();
        loadData();
    }

    private void initViews() {
        // Both labels are read before parseAreaData, which inserts them as the leading area
        // entries; searchDoctors later compares the chosen values against them.
        allLabel = getString(R.string.bbinfo_text53);
        defaultProvince = getString(R.string.appintment_infoedit5);
        progressDialog= DialogUtil.createLoadingDialog(this);
        // 菜单初始化
        setupMenu();
        listView = (XListView) getView(R.id.lv_list);
        // Only load-more paging is enabled; pulling down does not refresh.
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(this);
        listView.setFooterDividersEnabled(false);
        // 返回
        backButton = (ImageView) getView(R.id.title_back);
        // 搜索
        searchButton = (ImageView) getView(R.id.aas_iv_search);
        // 搜索框
         searchEdit = (EditText) getView(R.id.aas_et_text);
        // 扫码
        scanButton = (ImageView) getView(R.id.title_right_iv);

        bindListeners();
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        scanButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        searchEdit.setOnEditorActionListener(new DoctorSearchEditorListener(this));
    }

    private void setupMenu() {
        dropDownMenu = (DropDownMenu) getView(R.id.search_menu);
        // Four menus, in title order: area, doctor type, department, sort order. setupMenuItems
        // supplies their rows in that same order.
        dropDownMenu.setmMenuCount(4); // 菜单总数
        dropDownMenu.setmShowCount(6); // 每页显示菜单数目
        dropDownMenu.setIsCustom(true); // 是否自定义
        dropDownMenu.setShowCheck(true); // 是否显示选中状态
        dropDownMenu.setmMenuTitleTextSize(14); // 标题字体大小
        dropDownMenu.setmMenuTitleTextColor(Color.parseColor("#777777")); // 标题字体颜色
        dropDownMenu.setmMenuListTextSize(16); // 菜单列表字体大小
        dropDownMenu.setmMenuListTextColor(Color.BLACK); // 菜单列表字体颜色
        dropDownMenu.setmMenuBackColor(getResources().getColor(R.color.mWhite)); // 菜单背景颜色
        dropDownMenu.setmMenuPressedBackColor(Color.parseColor("#f1f3f1")); // 菜单选中背景颜色
        dropDownMenu.setmMenuPressedTitleTextColor(Color.parseColor("#67c0ea")); // 标题选中字体颜色
        dropDownMenu.setmCheckIcon(R.drawable.ico_make);
        dropDownMenu.setmUpArrow(R.drawable.arrow_up);// 向上的箭头
        dropDownMenu.setmDownArrow(R.drawable.arrow_down);// 向下的箭头
        menuTitles = getResources().getStringArray(R.array.apointmenutitle);
        dropDownMenu.setDefaultMenuTitle(menuTitles);
        dropDownMenu.setShowDivider(false);
        dropDownMenu.setmMenuListBackColor(Color.parseColor("#f1f3f1"));
        dropDownMenu.setmMenuListSelectorRes(R.color.white);
        dropDownMenu.setmArrowMarginTitle(10);
        dropDownMenu.setMenuSelectedListener(new DoctorMenuSelectListener(this));
        dropDownMenu.setmOnAreaSelectedListener(new DoctorAreaSelectListener(this));

    }

    private void loadData() {
        // doctors exists before any request is sent, so the callback always has a list to clear or
        // extend.
        doctors = new ArrayList<>();

        // 加载医生类型数据
        doctorTypes = getResources().getStringArray(R.array.doctortypearr);
        // setupMenuItems is not called here. It runs once DepartmentCallback2 has built
        // departments, so menus 1 to 3 get their rows only after that reply.
        orderByItems = getResources().getStringArray(R.array.finddoctortorderby);
        // 加载区域数据
        String json = DataModel.getInstance().initJsonAreaData();
        // 解析json
        parseAreaData(json);

        // 初始化区域菜单数据
        dropDownMenu.setmAreaItems(provinceNames, cityMap);
        // 加载科室数据
        loadDepartments();
        // 开始定位
        startLocation();
    }

    /**
     * The list order must match the four menu titles. The first entry is a placeholder for the
     * area menu, whose data comes from setmAreaItems. Then come doctor type, department and sort
     * order.
     */
    final void setupMenuItems() {
        List<String[]> items = new ArrayList<String[]>();
        items.add(defaultMenu);
        items.add(doctorTypes);
        items.add(departments);
        items.add(orderByItems);
        dropDownMenu.setmMenuItems(items);
    }

    /**
     * 跳转至医生详情
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // List positions run one ahead of doctors, so position 1 opens doctors[0].
        JSONObject doctor = doctors.get(position-1);

        Intent intent = new Intent(SearchDoctorActivity.this, NewDoctorDetailActivity.class);
        // optInt yields 0 when "doctorid" is absent or not numeric.
        intent.putExtra("DoctorId", doctor.optInt("doctorid"));
        startActivity(intent);
    }

    /**
     * 开始定位
     *
     * @Title: startLocation
     * @Description: 开始定位
     */
    private void startLocation() {
        // Asks for a fix with address details, in gcj02 coordinates and battery-saving mode.
        // onReceiveLocation stops the client on each callback it gets, and each such callback runs
        // one search.
        mLocClient = new LocationClient(getApplicationContext());
        mLocClient.registerLocationListener(this);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
        option.setCoorType("gcj02");
        option.setScanSpan(10000);
        option.setIsNeedAddress(true);
        mLocClient.setLocOption(option);
        mLocClient.start();
        mLocClient.requestLocation();
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // City, district and coordinates are only logged; only the province feeds the search.
        Address address = location.getAddress();
        String province = location.getProvince();
        String city = location.getCity();
        String district = location.getDistrict();
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        LogUtil.log("address", address + "---" + province + "---" + city + "---" + district + "---" + latitude + "---" + longitude);

        // The client is stopped before the isFinishing check, so it stops even when the screen is
        // closing.
        mLocClient.stop();

        if (isFinishing()) {
            return;
        }

        // Province fallback order: the located province, then the saved user's province, then
        // defaultProvince, which searchDoctors treats as no province filter.
        if (!TextUtils.isEmpty(province)) {
            provinceName = province;
        } else {
            UserInfo userInfo = UserInfoManager.getUserInfo();

            if (userInfo != null && !TextUtils.isEmpty(userInfo.getProvincename())) {
                provinceName = userInfo.getProvincename();
            } else {
                provinceName = defaultProvince;
            }
        }

        // pageIndex is not reset here, so this requests whatever page is next.
        searchDoctors();
    }

    /**
     * 加载更多完成，关闭进度条
     *
     * @Title: stopLoading
     * @Description: 加载更多完成，关闭进度条
     */
    final void stopLoading() {
        // Called by the delayed task and on both success and failure of the doctor request, so the
        // footer can be stopped more than once per load.
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.title_back:
                finish();
                break;
            case R.id.aas_iv_search:
                // 查询
                pageIndex = 0;
                searchDoctors();
                break;
            // 扫码
            case R.id.title_right_iv:
                startActivityForResult(new Intent(this, ScanActivity.class), FixedValue.CODE_req_qr);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results from the scan request that carry data are handled.
        if (FixedValue.CODE_req_qr == requestCode && data != null) {
            String resultString = data.getStringExtra("resultString");

            // Only text containing "WXYS_" is accepted. The id is whatever follows the last
            // underscore, so "WXYS_1024" gives 1024; a tail that is no decimal integer is refused too.
            if (TextUtils.isEmpty(resultString) || !resultString.contains("WXYS_")) {
                CommonUtils.showMessage(R.string.scan_wx_doctor);
                return;
            }

            String doctorId = resultString.substring(resultString.lastIndexOf("_") + 1);
            int id;
            try {
                id = Integer.parseInt(doctorId);
            } catch (NumberFormatException e) {
                CommonUtils.showMessage(R.string.scan_wx_doctor);
                return;
            }

            Intent intent = new Intent(SearchDoctorActivity.this, NewDoctorDetailActivity.class);
            intent.putExtra("DoctorId", id);
            startActivity(intent);
        }
    }

    /**
     * 从服务器加载科室数据
     *
     * @Title: loadDepartments
     * @Description: 从服务器加载科室数据
     */
    private void loadDepartments() {
        // 参数
        HashMap<String, Object> params = new HashMap<>();
        // 请求
        HttpUtil.request(ApiUrls.DEPARTMENT_BASE_URL + "GetHospitalDepartment", params, createDepartmentCallback());
    }

    /**
     * The department request has no parameters; its reply goes to DepartmentCallback2.
     */
    private HttpCallback createDepartmentCallback(){
        return new DepartmentCallback2(this);
    }

    /**
     * 查询医生
     *
     * @Title: searchDoctors
     * @Description: 搜索医生
     */
    final void searchDoctors() {
        // Concatenation turns the Editable into a String; an empty box sends no keyword.
        String keyword = searchEdit.getText() + "";

        // 参数
        HashMap<String, Object> params = new HashMap<>();
        if (doctorType >= 0) {
            params.put("ntype", doctorType);
        }
        // A provinceName equal to defaultProvince, or a cityName equal to allLabel, sends no area
        // filter. After parseAreaData both hold exactly those values, so a search before any area
        // choice covers every area unless a location fix has set the province.
        if (!TextUtils.equals(provinceName, defaultProvince)) {
            params.put("provincename", provinceName);
        }
        if (!TextUtils.equals(cityName, allLabel)) {
            params.put("cityname", cityName);
        }
        // Both an empty department and the allLabel row that DepartmentCallback2 puts at index 0
        // are left out.
        if (!TextUtils.isEmpty(department) && !department.equals(allLabel)) {
            params.put("department", department);
        }
        if (!TextUtils.isEmpty(keyword)) {
            params.put("keyword", keyword);
        }
        if (orderBy > 0) {
            params.put("orderby", orderBy);
        }
        // Worked case: the first search sends Index 0 and leaves pageIndex at 1, so isLoadingMore
        // is false and the reply replaces the list. The next load-more sends Index 1 and leaves
        // pageIndex at 2, so its reply is appended.
        params.put("Index", pageIndex ++);
        params.put("count", pageSize);

        String url = ApiUrls.DOCTOR_BASE_URL + "GetDoctorListWithServices";
        isLoadingMore = pageIndex > 1;

        // The loading dialog is handed to HttpUtil along with the request.
        HttpUtil.request(url, params, createDoctorCallback(), progressDialog);
    }

    private HttpCallback createDoctorCallback() {
        return new DoctorListCallback2(this);
    }

    /**
     * 加载医生数据并刷新ListView
     *
     * @Title: refreshAdapter
     */
    final void refreshAdapter() {
        // The adapter is built once over the doctors list itself, so later changes to that list
        // only need notifyDataSetChanged.
        if (adapter == null) {
            adapter = new DoctorListAdapter(this, doctors);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 解析区域数据
     *
     * @param jsonAreaData 区域json数据
     */
    private void parseAreaData(String jsonAreaData) {
        try {
            List<ProvinceModel> provinceList = JsonParser.parseList(jsonAreaData, ProvinceModel.class);

            //给每个市的头部加上“全部”
            ArrayList<CityModel> cityList = new ArrayList<>();
            ArrayList<DistrictModel> districtList = new ArrayList<>();
            // A leading province named defaultProvince is built with one allLabel city, which
            // holds one allLabel district with code "1". This same districtList instance is later
            // given to the allLabel city added to each real province.
            districtList.add(0, new DistrictModel(allLabel, "1"));
            cityList.add(0, new CityModel(allLabel, districtList));

            //给每个省的头部加上“本省”
            provinceList.add(0, new ProvinceModel(defaultProvince, cityList));

            if (provinceList != null && !provinceList.isEmpty()) {
                // The first entry is that leading province, so the starting selection is
                // defaultProvince, the allLabel city and the allLabel district.
                provinceName = provinceList.get(0).getName();
                provinceCode = provinceList.get(0).getCode();
                List<CityModel> cityModels = provinceList.get(0).getChildren();
                if (cityModels != null && !cityModels.isEmpty()) {
                    cityName = cityModels.get(0).getName();
                    cityCode = cityModels.get(0).getCode();
                    List<DistrictModel> districtModels = cityModels.get(0).getChildren();
                    district = districtModels.get(0).getName();
                    districtCode = districtModels.get(0).getCode();
                }
            }

            provinceNames = new String[provinceList.size()];
            for (int i = 0; i < provinceList.size(); i++) {
                // 遍历所有省的数据
                ProvinceModel provinceModel = provinceList.get(i);
                provinceNames[i] = provinceModel.getName();
                provinceCodes.put(provinceModel.getName(), provinceModel.getCode());
                List<CityModel> cityChildren = provinceModel.getChildren();
                // Index 0 already has its allLabel city; every later province gets one put in
                // front, so cities [C1, C2] become [allLabel, C1, C2].
                if (i != 0) {
                    cityChildren.add(0, new CityModel(allLabel, districtList));
                }

                String[] cityNames = new String[cityChildren.size()];

                for (int j = 0; j < cityChildren.size(); j++) {
                    // 遍历省下面的所有市的数据
                    CityModel cityModel = cityChildren.get(j);
                    cityNames[j] = cityModel.getName();
                    cityCodes.put(cityModel.getName(), cityModel.getCode());
                    List<DistrictModel> districtChildren = cityModel.getChildren();

                    // 给每个区/县的头部加上“全部”
                    if (j != 0) {
                        districtChildren.add(0, new DistrictModel(allLabel, "0"));
                    }

                    String[] districtNames = new String[districtChildren.size()];
                    DistrictModel[] districtModels = new DistrictModel[districtChildren.size()];
                    for (int k = 0; k < districtChildren.size(); k++) {
                        // 遍历市下面所有区/县的数据
                        DistrictModel districtModel = districtChildren.get(k);
                        DistrictModel districtCopy = new DistrictModel(districtModel.getName(), districtModel.getCode());
                        districtCodes.put(cityModel.getName() + districtModel.getName(), districtModel.getCode());
                        districtModels[k] = districtCopy;
                        districtNames[k] = districtCopy.getName();
                    }
                    // Keyed by city name, so a name repeated in another province, such as
                    // allLabel, replaces the earlier district list.
                    districtMap.put(cityNames[j], districtNames);
                }
                // 省-市的数据，保存到cityMap中
                cityMap.put(provinceModel.getName(), cityNames);
            }
        } catch (Throwable ex) {
            // A parse failure is printed and ends the loop. The maps keep whatever was already
            // added, and provinceNames stays null if the failure came before it was allocated.
            ex.printStackTrace();
        }
    }

    /** Stops the list's loading footer once the page had time to arrive. */
    static final class DoctorRefreshTask implements Runnable {
        private final SearchDoctorActivity activity;

        DoctorRefreshTask(SearchDoctorActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.stopLoading();
        }
    }

    /** The keyboard's search key searches from the first page. */
    static final class DoctorSearchEditorListener implements TextView.OnEditorActionListener {
        private final SearchDoctorActivity activity;

        DoctorSearchEditorListener(SearchDoctorActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Accepts either the IME search action or an Enter key event. Anything else returns
            // false, so the event is handled as usual.
            if (actionId != EditorInfo.IME_ACTION_SEARCH && (event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER)) {
                return false;
            }
            activity.pageIndex = 0;
            activity.searchDoctors();
            return true;
        }
    }

    /**
     * Menu 1 picks the doctor type (its first row, all types, sends none), menu 2 the department,
     * menu 3 the order (its first row, the default order, sends none); each searches from the first page.
     */
    static final class DoctorMenuSelectListener implements OnMenuSelectedListener {
        private final SearchDoctorActivity activity;

        DoctorMenuSelectListener(SearchDoctorActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSelected(View listview, int RowIndex, int ColumnIndex) {
            // Column 0 is the area menu, which reports through DoctorAreaSelectListener instead.
            if (ColumnIndex == 1) {
                // Row 2 sets ntype 2; row 0 sets -1, so no type is sent.
                activity.doctorType = RowIndex > 0 ? RowIndex : -1;
            } else if (ColumnIndex == 2) {
                // Row 0 gives allLabel, which searchDoctors leaves out.
                activity.department = activity.departments[RowIndex];
            } else if (ColumnIndex == 3) {
                // Row 0 leaves orderBy at 0, so no orderby is sent.
                activity.orderBy = RowIndex;
            }
            activity.pageIndex = 0;
            activity.searchDoctors();
        }
    }

    /** The area menu picks the province and city (a province alone means all its cities). */
    static final class DoctorAreaSelectListener implements OnAreaSelectedListener {
        private final SearchDoctorActivity activity;

        DoctorAreaSelectListener(SearchDoctorActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAreaSelected(String province, String city) {
            activity.provinceName = province;
            // A null city becomes allLabel, which sends no city filter.
            activity.cityName = city != null ? city : activity.allLabel;
            activity.pageIndex = 0;
            activity.searchDoctors();
        }
    }

    /** The departments, after an "all" entry, become the department menu. */
    static final class DepartmentCallback2 extends HttpCallback {
        private final SearchDoctorActivity activity;

        DepartmentCallback2(SearchDoctorActivity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        protected void onSuccess(BaseBean baseBean) {
            JSONArray arr = baseBean.getJSONArray();
            // A missing array gives n 0, so departments holds only allLabel. Three departments
            // give four entries, with allLabel at index 0.
            int n = arr == null ? 0 : arr.length();
            activity.departments = new String[n + 1];
            activity.departments[0] = activity.allLabel;
            for (int i = 0; i < n; i++) {
                // optString yields "" when the "Department" key is absent.
                activity.departments[i + 1] = arr.optJSONObject(i).optString("Department");
            }
            // The menus get their rows only now, after departments is filled.
            activity.setupMenuItems();
        }
    }

    /** A page of doctors: the first page replaces the list, later ones add to it. */
    static final class DoctorListCallback2 extends HttpCallback {
        private final SearchDoctorActivity activity;

        DoctorListCallback2(SearchDoctorActivity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        protected void onSuccess(BaseBean baseBean) {
            // isLoadingMore still holds the value searchDoctors set for the latest request.
            if (!activity.isLoadingMore) {
                activity.doctors.clear();
            }
            JSONArray arr = baseBean.getJSONArray();
            for (int i = 0; arr != null && i < arr.length(); i++) {
                activity.doctors.add(arr.optJSONObject(i));
            }
            activity.refreshAdapter();
            activity.stopLoading();
            if (activity.doctors.isEmpty()) {
                // When the list is still empty after the reply, CommonUtils sets its empty view on
                // the list.
                CommonUtils.setEmptyView(activity, activity.listView, 1);
            }
        }

        @Override
        public void onFailure(String error) {
            super.onFailure(error);
            // The footer is stopped on failure as well, so it does not keep spinning.
            activity.stopLoading();
        }
    }
}
