/*
 * Lists hospitals matching an area, a sort order, a hospital class and a name keyword, fetches
 * them ten at a time, and sends the device coordinates with every request. At startup it parses
 * the bundled area data into name maps and menu rows, shows the loading dialog and starts a
 * location fix; the first fix sets the province and the coordinates and runs the first search.
 * Each filter change sets pageIndex back to 0 and then calls loadHospitals, which sends the
 * current fields and moves on to the next page. HospitalListCallback replaces or extends the
 * shared hospitals list based on isLoadingMore. Tapping a row opens that hospital's detail screen
 * with its id, name, area and location, and passes fromTag along.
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
import com.wx.one.adapter.HospitalListAdapter;
import com.wx.one.activity.HospitalDetailActivity;
import com.wx.one.base.BaseActivity;
import com.wx.one.bean.BaseBean;
import com.wx.one.bean.DataModel;
import com.wx.one.bean.HospitalSearchInfo;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity itself serves as the list, click and location listener; the static nested classes
 * hold a reference to it and write its package-private fields.
 */
public class SearchHospitalActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, BDLocationListener, XListView.XListViewListener {

    /**
     * 医院列表
     */
    XListView listView;
    /**
     * 返回，搜索
     */
    private ImageView backButton, searchButton;
    EditText searchEdit;
    /**
     * 医院数据适配器
     */
    private HospitalListAdapter adapter;
    /**
     * 医院数据
     */
    ArrayList<HospitalSearchInfo> hospitals;
    /**
     * 定位
     */
    private LocationClient mLocClient;

    /**
     * Both are 0 until a fix arrives. onReceiveLocation then stores the fix, or -1.0 for both when
     * the fix has no province, and every later search sends the stored values.
     */
    double latitude, longitude;
    /**
     * 来源标记
     */
    private int fromTag;
    /**
     * 省,市,区名字,及其对应的编码
     */
    protected String[] provinceNames;
    /**
     * Province name maps to city names and city name maps to district names, both filled by
     * parseAreaData; cityMap becomes the area menu.
     */
    protected Map<String, String[]> cityMap = new HashMap<>();
    protected Map<String, String[]> districtMap = new HashMap<>();

    /**
     * District codes are keyed by city name plus district name; city and province codes by name
     * alone, so a repeated name keeps its last code.
     */
    protected Map<String, String> districtCodes = new HashMap<>();
    protected Map<String, String> cityCodes = new HashMap<>();
    protected Map<String, String> provinceCodes = new HashMap<>();
    /**
     * Only district starts as ""; provinceName and cityName stay null until parseAreaData runs.
     */
    protected String provinceName, cityName, district = "";
    protected String districtCode = "", cityCode = "", provinceCode = "";
    /**
     * 查询数据源
     */
    String[] hospitalSortItems, hospitalClassItems;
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
    private String allLabel, defaultProvince;
    /**
     * 查询条件
     */
    String hospitalType;
    /**
     * orderBy starts at 1 and the menu sets it to RowIndex + 1, so every request carries an
     * orderby value. pageIndex is the next page to request.
     */
    int orderBy = 1, pageIndex = 0;
    private final int pageSize = 10;
    /**
     * Set by loadHospitals for each request and read by HospitalListCallback on the reply.
     */
    boolean isLoadingMore;
    private Dialog progressDialog;

    /**
     * 每页加载数据
     *
     * @Title: onLoadMore
     * @Description: 加载更多时调用
     */
    @Override
    public void onLoadMore() {
        // Uses the stored coordinates and the next page; the delayed task stops the footer after
        // 2000 ms whether or not a reply has come.
        loadHospitals(latitude, longitude);
        handler.postDelayed(new HospitalRefreshTask(SearchHospitalActivity.this), 2000);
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
        // initViews must run first, because loadData uses dropDownMenu and progressDialog, which
        // it creates.
        initViews();
        loadData();
    }

    private void initViews() {
        // The field keeps -1 when the extra is absent and is forwarded unchanged to the detail
        // screen.
        fromTag = getIntent().getIntExtra("fromTag", -1);
        allLabel = getString(R.string.bbinfo_text53);
        // Read before parseAreaData, which inserts these labels as the leading area entries.
        defaultProvince = getString(R.string.appintment_infoedit5);
        progressDialog = DialogUtil.createLoadingDialog(this);

        setupMenu();
        listView = (XListView) getView(R.id.lv_list);
        // Only load-more paging is enabled.
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(this);
        listView.setFooterDividersEnabled(false);
        backButton = (ImageView) getView(R.id.title_back);
        searchButton = (ImageView) getView(R.id.aas_iv_search);
        searchEdit = (EditText) getView(R.id.aas_et_text);
        // The title's right icon is hidden; this screen offers no scan action.
        getView(R.id.title_right_iv).setVisibility(View.GONE);
        bindListeners();
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        searchEdit.setOnEditorActionListener(new HospitalSearchEditorListener(this));
    }

    private void setupMenu() {
        dropDownMenu = (DropDownMenu) getView(R.id.search_menu);
        // Three menus, in title order: area, sort order, hospital class.
        dropDownMenu.setmMenuCount(3); // 菜单总数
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
        // 菜单数据
        menuTitles = getResources().getStringArray(R.array.searchhospitaltitle);
        // 菜单数据
        dropDownMenu.setDefaultMenuTitle(menuTitles);
        dropDownMenu.setShowDivider(false);
        dropDownMenu.setmMenuListBackColor(Color.parseColor("#f1f3f1"));
        dropDownMenu.setmMenuListSelectorRes(R.color.white);
        dropDownMenu.setmArrowMarginTitle(10);
        // 菜单选择监听器
        dropDownMenu.setMenuSelectedListener(new HospitalMenuSelectListener(this));
        // 地区选择监听器
        dropDownMenu.setmOnAreaSelectedListener(new HospitalAreaSelectListener(this));
    }

    private void loadData() {
        hospitals = new ArrayList<>();
        hospitalSortItems = getResources().getStringArray(R.array.hospital_px);

        // This local reads the same extra but treats absence as 0; only an explicit 1 narrows the
        // class menu to a single entry taken from a string resource.
        int fromTag = getIntent().getIntExtra("fromTag", 0);
        hospitalClassItems = fromTag == 1 ? new String[]{getString(R.string.hospital_detail_text15)} : getResources().getStringArray(R.array.hospital_class);

        // 加载区域数据
        String json = DataModel.getInstance().initJsonAreaData();
        // 解析json
        parseAreaData(json);
        // 设置菜单条目
        setupMenuItems();
        // 初始化区域菜单数据
        dropDownMenu.setmAreaItems(provinceNames, cityMap);
        // 进度条
        progressDialog.show();
        // 开始定位
        startLocation();
    }

    /**
     * Rows follow the menu titles: a placeholder for the area menu, then sort and class items.
     * Because both come from local resources, this runs at startup instead of waiting for a reply.
     */
    private void setupMenuItems() {
        List<String[]> items = new ArrayList<>();
        items.add(defaultMenu);
        items.add(hospitalSortItems);
        items.add(hospitalClassItems);
        dropDownMenu.setmMenuItems(items);
    }

    /**
     * 跳转至医院详情
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // List positions run one ahead of hospitals, so position 1 opens hospitals[0].
        HospitalSearchInfo info = hospitals.get(position - 1);

        Intent intent = new Intent(SearchHospitalActivity.this, HospitalDetailActivity.class);

        intent.putExtra("fromTag", fromTag);
        // The id is passed as a String, and the location as getNx and getNy joined with a comma.
        intent.putExtra("HospitalId", String.valueOf(info.getId()));
        intent.putExtra("HospitalName", info.getName());
        intent.putExtra("ProviceName", info.getProvincename());
        intent.putExtra("CityName", info.getCityname());
        intent.putExtra("DistrictName", info.getDistrictname());
        intent.putExtra("HospitalLoc", info.getNx() + "," + info.getNy());

        startActivity(intent);
    }

    /**
     * 开始定位
     *
     * @Title: startLocation
     * @Description: 开始定位
     */
    private void startLocation() {
        // Asks for a fix with address details, in gcj02 coordinates and battery-saving mode; the
        // client is stopped on each callback, and each callback runs one search.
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
        // City and district are only logged; the province and coordinates feed the search.
        Address address = location.getAddress();
        String province = location.getProvince();
        String city = location.getCity();
        String district = location.getDistrict();

        latitude = location.getLatitude();
        longitude = location.getLongitude();
        LogUtil.log("address", address + "---" + province + "---" + city + "---" + district + "---" + latitude + "---" + longitude);

        // The client is stopped before the isFinishing check, so it stops even when the screen is
        // closing.
        mLocClient.stop();

        if (isFinishing()) {
            return;
        }

        // Province fallback order: the located province, then the saved user's province, then
        // defaultProvince, which loadHospitals sends as no province.
        if (!TextUtils.isEmpty(province)) {
            provinceName = province;
        } else {
            UserInfo userInfo = UserInfoManager.getUserInfo();

            if (userInfo != null && !TextUtils.isEmpty(userInfo.getProvincename())) {
                provinceName = userInfo.getProvincename();
            } else {
                provinceName = defaultProvince;
            }

            // When the fix gives no province, both coordinates become -1.0 and stay that way for
            // every later search.
            latitude = -1.0;
            longitude = -1.0;
        }

        // pageIndex is not reset here, so this requests whatever page is next.
        loadHospitals(latitude, longitude);
    }

    /**
     * Called by the delayed task and on both outcomes of the hospital request.
     */
    final void stopLoading() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.aas_iv_search:
                // A fresh search starts at page 0, so its reply replaces the list.
                pageIndex = 0;
                loadHospitals(latitude, longitude);
                break;
            default:
                break;
        }
    }

    /**
     * 搜索医院
     */
    final void loadHospitals(double latitude, double longitude) {
        // The parameters shadow the fields of the same names; every caller passes the stored
        // fields. An empty box sends no hospital name.
        String keyword = searchEdit.getText() + "";

        // 参数
        HashMap<String, Object> params = new HashMap<>();

        // A provinceName equal to defaultProvince, or a cityName equal to allLabel, sends no area
        // filter; those are the values parseAreaData starts with.
        if (!TextUtils.equals(provinceName, defaultProvince)) {
            params.put("provincename", provinceName);
        }
        if (!TextUtils.equals(cityName, allLabel)) {
            params.put("cityname", cityName);
        }
        // hospitalType is null until a class row is chosen; both null and allLabel are left out.
        if (!TextUtils.isEmpty(hospitalType) && !hospitalType.equals(allLabel)) {
            params.put("hospitaltype", hospitalType);
        }
        if (!TextUtils.isEmpty(keyword)) {
            params.put("hospitalname", keyword);
        }
        // Coordinates are always sent: 0 before any fix, the fix itself, or -1.0 when the fix gave
        // no province.
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        if (orderBy > 0) {
            params.put("orderby", orderBy);
        }
        // Worked case: the first search sends Index 0 and leaves pageIndex at 1, so isLoadingMore
        // is false and the list is replaced. A load-more then sends Index 1, leaves pageIndex at
        // 2, and its reply is appended.
        params.put("Index", pageIndex ++);
        params.put("count", pageSize);

        String url = ApiUrls.HOSPITAL_BASE_URL + "GetHospitalWithGPS";
        isLoadingMore = pageIndex > 1;

        // The loading dialog is handed to HttpUtil with the request.
        HttpUtil.request(url, params, createHospitalCallback(), progressDialog);
    }

    private HttpCallback createHospitalCallback() {
        return new HospitalListCallback(this);
    }

    /**
     * 加载医院数据并刷新ListView
     *
     * @Title: refreshAdapter
     * @Description: 加载医院数据并刷新ListView
     */
    final void refreshAdapter() {
        // Built once over the hospitals list itself; later replies only notify it.
        if (adapter == null) {
            adapter = new HospitalListAdapter(this, hospitals);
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
    private void parseAreaData(String jsonAreaData)
    {
        try {
            List<ProvinceModel> provinceList = JsonParser.parseList(jsonAreaData, ProvinceModel.class);

            // 给每个市的头部加上“全部”
            ArrayList<CityModel> cityList = new ArrayList<>();
            ArrayList<DistrictModel> districtList = new ArrayList<>();
            // A leading defaultProvince entry gets one allLabel city holding one allLabel district
            // with code "1". The same districtList instance is reused for the allLabel city put in
            // front of each real province.
            districtList.add(0, new DistrictModel(allLabel, "1"));
            cityList.add(0, new CityModel(allLabel, districtList));

            // 给每个省的头部加上“本省”
            provinceList.add(0, new ProvinceModel(defaultProvince, cityList));

            if (provinceList != null && !provinceList.isEmpty()) {
                // Index 0 is that leading entry, so the starting selection is defaultProvince with
                // the allLabel city and district.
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
                // Provinces after index 0 get an allLabel city in front, so cities [C1] become
                // [allLabel, C1].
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
                        // Real cities get an allLabel district with code "0" in front, so
                        // districts [D1, D2] become [allLabel, D1, D2].
                        districtChildren.add(0, new DistrictModel(allLabel, "0"));
                    }

                    String[] districtNames = new String[districtChildren.size()];
                    DistrictModel[] districtModels = new DistrictModel[districtChildren.size()];
                    for (int k = 0; k < districtChildren.size(); k++) {
                        DistrictModel districtModel = districtChildren.get(k);
                        DistrictModel districtCopy = new DistrictModel(districtModel.getName(), districtModel.getCode());
                        districtCodes.put(cityModel.getName() + districtModel.getName(), districtModel.getCode());
                        districtModels[k] = districtCopy;
                        districtNames[k] = districtCopy.getName();
                    }
                    // Keyed by city name, so a name that appears again, such as allLabel, replaces
                    // the earlier entry.
                    districtMap.put(cityNames[j], districtNames);
                }
                // 省-市的数据，保存到cityMap中
                cityMap.put(provinceModel.getName(), cityNames);
            }
        } catch (Throwable ex)
        {
            // A parse failure is printed and ends the loop, leaving the maps partly filled and
            // provinceNames null if it was not yet allocated.
            ex.printStackTrace();
        }
    }

    /** Stops the list's loading footer once the page had time to arrive. */
    static final class HospitalRefreshTask implements Runnable {
        private final SearchHospitalActivity activity;

        HospitalRefreshTask(SearchHospitalActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.stopLoading();
        }
    }

    /** The keyboard's search key searches from the first page. */
    static final class HospitalSearchEditorListener implements TextView.OnEditorActionListener {
        private final SearchHospitalActivity activity;

        HospitalSearchEditorListener(SearchHospitalActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // The IME search action or an Enter key event starts a search; anything else returns
            // false for the usual handling.
            if (actionId != EditorInfo.IME_ACTION_SEARCH && (event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER)) {
                return false;
            }
            activity.pageIndex = 0;
            activity.loadHospitals(activity.latitude, activity.longitude);
            return true;
        }
    }

    /** Menu 1 picks the order (orderby from 1), menu 2 the hospital class; both search from the first page. */
    static final class HospitalMenuSelectListener implements OnMenuSelectedListener {
        private final SearchHospitalActivity activity;

        HospitalMenuSelectListener(SearchHospitalActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSelected(View listview, int RowIndex, int ColumnIndex) {
            // Column 0 is the area menu, which reports through HospitalAreaSelectListener.
            if (ColumnIndex == 1) {
                // Row 0 gives orderby 1 and row 2 gives 3.
                activity.orderBy = RowIndex + 1;
            } else if (ColumnIndex == 2) {
                // When fromTag was 1, the class menu has only row 0.
                activity.hospitalType = activity.hospitalClassItems[RowIndex];
            }
            activity.pageIndex = 0;
            activity.loadHospitals(activity.latitude, activity.longitude);
        }
    }

    /** The area menu picks the province and city (a province alone means all its cities). */
    static final class HospitalAreaSelectListener implements OnAreaSelectedListener {
        private final SearchHospitalActivity activity;

        HospitalAreaSelectListener(SearchHospitalActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAreaSelected(String province, String city) {
            activity.provinceName = province;
            // A null city becomes allLabel, which sends no city filter.
            activity.cityName = city != null ? city : activity.allLabel;
            activity.pageIndex = 0;
            activity.loadHospitals(activity.latitude, activity.longitude);
        }
    }

    /** A page of hospitals: the first page replaces the list, later ones add to it. */
    static final class HospitalListCallback extends HttpCallback {
        private final SearchHospitalActivity activity;

        HospitalListCallback(SearchHospitalActivity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        protected void onSuccess(BaseBean baseBean) {
            if (!activity.isLoadingMore) {
                activity.hospitals.clear();
            }
            // getArrayList's result is appended after any clear, so a later page extends the list.
            activity.hospitals.addAll(baseBean.getArrayList(HospitalSearchInfo.class));
            activity.refreshAdapter();
            activity.stopLoading();
            if (activity.hospitals.isEmpty()) {
                // When the list is still empty after the reply, CommonUtils sets its empty view on
                // the list.
                CommonUtils.setEmptyView(activity, activity.listView, 1);
            }
        }

        @Override
        public void onFailure(String error) {
            super.onFailure(error);
            // The footer is stopped on failure as well.
            activity.stopLoading();
        }
    }
}
