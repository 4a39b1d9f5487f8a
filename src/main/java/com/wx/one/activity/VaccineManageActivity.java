/*
 * Shows the current baby's vaccination header and the vaccines due at its next injection date,
 * with buttons for booking, plan history, nearby hospitals and the vaccine library.
 * updateCurrentBaby chooses one of three header layouts from the local baby table and the current
 * baby. For a found baby it starts two chains: a next-inject request whose callback refills
 * vaccineInfos and the header dates, and a location fix whose city feeds a weather request.
 * EventBus events, the baby picker, the overflow menu and returns from the vaccine detail screen
 * all rerun these loads. State shared across them is currentBaby, babyState and the vaccineInfos
 * list that the adapter also holds.
 */
package com.wx.one.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.wx.one.R;
import com.wx.one.adapter.BabyInfoAdapter;
import com.wx.one.activity.appointment.SearchHospitalActivity;
import com.wx.one.activity.mainfragment.AppointMentJzActivity;
import com.wx.one.activity.mainfragment.SelectAddBabyActivity;
import com.wx.one.activity.mainfragment.VaccineJiezhongActivity;
import com.wx.one.base.BaseActivity;
import com.wx.one.base.CommonBaseAdapter;
import com.wx.one.bean.BabyInfo;
import com.wx.one.bean.BaseBean;
import com.wx.one.bean.DataManager;
import com.wx.one.bean.DataModel;
import com.wx.one.bean.VaccineInfo;
import com.wx.one.bean.OrderSchedulingInfo;
import com.wx.one.bean.VaccineRefresh;
import com.wx.one.callback.HttpCallback;
import com.wx.one.util.AccountUtils;
import com.wx.one.util.ApiUrls;
import com.wx.one.util.BabyInfoManager;
import com.wx.one.util.CommonUtils;
import com.wx.one.util.DateUtil2;
import com.wx.one.util.DialogUtil;
import com.wx.one.util.HttpUtil;
import com.wx.one.util.JsonParser;
import com.wx.one.widget.linearlv.LinearListView;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 疫苗（计划）管理
 */
public class VaccineManageActivity extends BaseActivity implements View.OnClickListener, BDLocationListener,
        LinearListView.OnItemClickListener {

    /**
     * Views ending in 1 belong to the bound-baby header (state 1), those ending in 3 to the other
     * local-baby header (state 3); baby2Layout is the no-baby prompt (state 2).
     */
    private ImageView babyHeader1;
    private TextView babyName1, nextInjectText;
    private ImageView selectBabyImage1, selectBabyImage2, selectBabyImage3,
    vipImage;
    private TextView recentDateText1, recentDateText3;
    /**
     * WeatherCallback writes both of these whichever header is visible, so switching header state
     * still shows the last weather.
     */
    TextView weatherText1, weatherText3;
    private ImageView babyHeader3;
    private TextView babyName3;
    private ImageView babySexImage;
    private View baby1Layout, baby2Layout, baby3Layout;

    /**
     * 已绑定宝宝；未绑定宝宝；儿保宝宝
     */
    int babyState;// 1 2 3
    /**
     * 当前宝宝
     */
    private BabyInfo currentBaby;
    /**
     * 预约接种管理一个中的疫苗
     */
    private LinearListView vaccineListView;
    private VaccineAdapter vaccineAdapter;
    /**
     * The same instance is handed to VaccineAdapter; it is cleared and refilled in place and never
     * reassigned, so notifyDataSetChanged is enough for the list to show new content.
     */
    ArrayList<VaccineInfo> vaccineInfos = new ArrayList<VaccineInfo>();
    private View scheduleButton, planHistoryButton, hospitalButton, libraryButton;

    private View rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflated root is kept because vaccineListView is looked up through it in initViews.
        rootView = View.inflate(this, R.layout.activity_vaccine_manage_new, null);
        setContentView(rootView);
        // Paired with unregister in onDestroy; while registered, BabyInfo and VaccineRefresh
        // events reach the two onEventMainThread handlers.
        EventBus.getDefault().register(this);
        // initViews must run before refreshBabyView, which writes into the header views and the
        // list; listeners are bound last.
        initViews();
        refreshBabyView();
        bindListeners();
    }

    /**
     * onActivityResult reloads the vaccine list for this code whatever the result code is.
     */
    public static final int REQUEST_VACCINE_INFO = 1;

    private void initViews() {
        initTitle();
        title_name.setText(R.string.vaccine_manage_text100);
        title_right_iv.setVisibility(View.GONE);
        title_right_iv.setImageResource(R.drawable.ic_more);
        // 宝宝信息ui
        baby1Layout = getView(R.id.avm_rl_baby1);
        babyHeader1 = (ImageView) getView(R.id.avm_babyheader1);
        babySexImage = (ImageView) getView(R.id.avm_sex);
        babyName1 = (TextView) getView(R.id.avm_tv_babyname1);
        nextInjectText = (TextView) getView(R.id.avm_tv_nexttime);
        selectBabyImage1 = (ImageView) getView(R.id.avm_iv_selectbaby);
        recentDateText1 = (TextView) getView(R.id.avm_tv_recently_date1);
        weatherText1 = (TextView) getView(R.id.avm_tv_weather1);
        baby2Layout = getView(R.id.avm_rl_baby2);
        selectBabyImage2 = (ImageView) getView(R.id.avm_iv_selectbaby2);
        baby3Layout = getView(R.id.avm_rl_baby3);
        babyHeader3 = (ImageView) getView(R.id.avm_babyheader3);
        babyName3 = (TextView) getView(R.id.avm_tv_babyname3);
        selectBabyImage3 = (ImageView) getView(R.id.avm_iv_selectbaby3);
        recentDateText3 = (TextView) getView(R.id.avm_tv_recently_date3);
        weatherText3 = (TextView) getView(R.id.avm_tv_weather3);
        vipImage = (ImageView) getView(R.id.avm_iv_isvip);
        // 跳转
        scheduleButton = getView(R.id.avm_bt_1);
        planHistoryButton = getView(R.id.avm_bt_2);
        hospitalButton = getView(R.id.avm_bt_3);
        libraryButton = getView(R.id.avm_bt_4);
        vaccineListView = (LinearListView) getView(rootView, R.id.avm_lv);

        // One progress dialog is shared by all four HTTP requests on this screen.
        progressDialog = DialogUtil.createProgressDialog(this, "");
        // popup
        initPopup();
        setOptions(R.drawable.ic_default_baby);
        initTitle();
    }

    private void bindListeners() {
        title_right_iv.setOnClickListener(this);
        baby2Layout.setOnClickListener(this);
        getView(R.id.avm_ll_addbaby).setOnClickListener(this);

        scheduleButton.setOnClickListener(this);
        planHistoryButton.setOnClickListener(this);
        hospitalButton.setOnClickListener(this);
        libraryButton.setOnClickListener(this);
        vaccineListView.setOnItemClickListener(this);
        selectBabyImage1.setOnClickListener(this);
        selectBabyImage3.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Three views open the same picker: the select icons of headers 1 and 3, and the whole
            // no-baby layout.
            case R.id.avm_iv_selectbaby:
            case R.id.avm_iv_selectbaby3:
            case R.id.avm_rl_baby2:
                // 切换宝宝
                showBabyPicker();
                break;
            case R.id.avm_ll_addbaby:
                startActivity(new Intent(this, SelectAddBabyActivity.class));
                break;
            case R.id.avm_bt_1:
                // Booking reads the hospital id from currentBaby, so it is refused while no baby
                // has been found.
                if (currentBaby == null) {
                    CommonUtils.showToast(R.string.bbinfo_text54);
                } else {
                    requestHospitalSchedule();
                }
                break;
            case R.id.avm_bt_2:
                // 疫苗管理
                startActivity(new Intent(this, MyVaccinePlanAndHistory.class));
                break;
            case R.id.avm_bt_3:
                // 附近医院
                Intent hospitalIntent = new Intent(this, SearchHospitalActivity.class);
                hospitalIntent.putExtra("fromTag", 1);// 查阅预览附近医院
                startActivity(hospitalIntent);
                break;
            case R.id.avm_bt_4:
                // 疫苗库
                startActivity(new Intent(this, VaccineLibraryActivity.class));
                break;
            case R.id.title_right_iv:
                showPopup(title_right_iv);
                break;
            default:
                break;
        }
    }

    /**
     * Sends the current baby id from AccountUtils with the hospital from currentBaby; on success
     * HospitalScheduleCallback stores the schedule and opens the booking screen.
     */
    private void requestHospitalSchedule() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("babyId", AccountUtils.getCurrentBabyId());
        params.put("hospitalId", currentBaby.getHospitalid());
        HttpUtil.request(ApiUrls.SCHEDULE_URL + "hospitalSchedule", params, hospitalScheduleCallback(), progressDialog);
    }

    private HttpCallback hospitalScheduleCallback() {
        return new HospitalScheduleCallback(this);
    }

    private void showBabyPicker() {
        // The dialog is built once and reused. babyList is read at first build, and the
        // onEventMainThread(BabyInfo) handler refills the same list later.
        if (babyDialog == null || !babyDialog.isShowing()) {
            if (babyDialog == null) {
                babyDialog = new Dialog(this, R.style.common_dialog_style);
                babyDialog.setContentView(R.layout.dialog_select_baby);
                babyListView = (ListView) babyDialog.findViewById(R.id.dsb_lv);
                babyDialog.findViewById(R.id.dsb_btn).setOnClickListener(new DialogCloseListener(this));
                babyList = BabyInfoManager.getBabyList();
                babySelectAdapter = new BabyInfoAdapter(this, babyList);
                babySelectAdapter.setMode(1);
                babyListView.setAdapter(babySelectAdapter);
                babyListView.setOnItemClickListener(new BabyPickListener(this));
                Window dialogWindow = babyDialog.getWindow();
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                Point size = new Point();
                getWindowManager().getDefaultDisplay().getSize(size);
                // The dialog spans the full display width and half its height at the bottom, e.g.
                // a 1080×1920 display gives a 1080×960 window.
                lp.width = size.x;
                lp.height = size.y / 2;
                dialogWindow.setGravity(Gravity.BOTTOM);
                dialogWindow.setWindowAnimations(R.style.dialog_anin);  //添加动画
            }
            babyDialog.show();
        }
    }

    ListView babyListView;
    /**
     * Stays null until the picker is first built, so the BabyInfo event handler does nothing
     * before then.
     */
    List<BabyInfo> babyList;
    BabyInfoAdapter babySelectAdapter;
    Dialog babyDialog;

    @Override
    public void onResume() {
        super.onResume();
        // 统计时长
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // 统计时长
        MobclickAgent.onPause(this);
    }

    /**
     * Switches to the synced baby id only when it is non-zero and differs from the current one:
     * current 5, sync 8 sets 8 and refreshes; sync 0 or sync 5 only shows a toast.
     */
    private void syncBabyAgeDate() {
        int currentBabyId = AccountUtils.getCurrentBabyId();
        int syncBabyId = AccountUtils.getSyncBabyId(currentBabyId);
        if (currentBabyId != syncBabyId && syncBabyId != 0) {
            AccountUtils.setCurrentBabyId(syncBabyId);
            refreshBabyView();
        } else {
            CommonUtils.showToast(R.string.bbinfo_text37);
        }
    }

    /**
     * Because of the null check, a BabyInfo event refreshes the header only after the picker has
     * been opened once.
     */
    public void onEventMainThread(BabyInfo babyInfo) {
        if (babySelectAdapter != null && babyList != null) {
            // Refilled in place: the adapter holds this same list.
            babyList.clear();
            babyList.addAll(BabyInfoManager.getBabyList());
            babySelectAdapter.notifyDataSetChanged();
            // 更新当前宝宝
            updateCurrentBaby();
        }
    }

    /**
     * 刷新宝宝信息；地址信息会一并刷新
     */
    final void refreshBabyView() {
        updateCurrentBaby();
    }

    private void updateCurrentBaby() {
        // 未绑定的宝宝；儿保宝宝
        // 可能有本地宝宝，但是第一个要显示儿保宝宝的信息
        if (DataSupport.count(BabyInfo.class) < 1) {
            showBabyState(2);
        } else {
            currentBaby = BabyInfoManager.getCurrentBaby();
            if (currentBaby != null) {
                // A baby with isFromSS true uses header 1 with the sex icon; any other baby uses
                // header 3 with the vip icon.
                if (currentBaby.isFromSS()) {
                    // 已绑定的宝宝
                    showBabyState(1);
                    babyName1.setText(currentBaby.getName());
                    // Only a sex equal to the sex_0 string gets the boy icon; every other value
                    // gets the girl icon.
                    babySexImage.setImageResource(currentBaby.getSex().equals(getString(R.string.sex_0)) ? R.drawable.ic_boy
                            : R.drawable.ic_girl);
                    ImageLoader.getInstance().displayImage(currentBaby.getPicpath(), babyHeader1, options,
                            animateFirstListener);
                } else {
                    showBabyState(3);
                    // ntype 1 shows the selected vip icon; any other value shows the unselected
                    // one.
                    vipImage.setImageResource(currentBaby.getNtype() == 1 ? R.drawable.t_vip_select
                            : R.drawable.t_vip_unselected);
                    babyName3.setText(currentBaby.getName());
                    ImageLoader.getInstance().displayImage(currentBaby.getPicpath(), babyHeader3, options,
                            animateFirstListener);
                }
                // 加载疫苗列表
                reloadVaccines();
                // Each call builds a new location client, so switching babies also fetches the
                // weather again.
                startLocation();
            } else {
                showBabyState(2);
            }
        }
    }

    /**
     * The list is emptied first; the next-inject callback refills it and notifies the adapter.
     */
    private void reloadVaccines() {
        vaccineInfos.clear();
        loadNextInjectDate();
    }

    /**
     * Exactly one of the three layouts is visible for states 1 to 3; any other value still updates
     * babyState but leaves visibility unchanged.
     */
    private void showBabyState(int state) {
        babyState = state;
        switch (state) {
            case 1:
                baby1Layout.setVisibility(View.VISIBLE);
                baby2Layout.setVisibility(View.GONE);
                baby3Layout.setVisibility(View.GONE);
                break;
            case 2:
                baby1Layout.setVisibility(View.GONE);
                baby2Layout.setVisibility(View.VISIBLE);
                baby3Layout.setVisibility(View.GONE);
                break;
            case 3:
                baby1Layout.setVisibility(View.GONE);
                baby2Layout.setVisibility(View.GONE);
                baby3Layout.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void loadWeather(String city) {
        HashMap<String, Object> params = new HashMap<>();
        // Only the first two characters of the city are sent, e.g. "杭州市" becomes "杭州";
        // onReceiveLocation passes only non-empty cities here.
        params.put("city", city.substring(0, 2));
        HttpUtil.request(ApiUrls.WEATHER_URL, params, weatherCallback(), progressDialog);
    }

    private ProgressDialog progressDialog;

    private HttpCallback weatherCallback() {
        return new WeatherCallback(this);
    }

    private void loadNextInjectDate() {
        // Without a current baby nothing is requested and the list keeps whatever it holds.
        if (currentBaby != null) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            // The id is sent as a string under the lower-case key "babyid".
            params.put("babyid", String.valueOf(currentBaby.getBabyid()));
            HttpUtil
                    .request(ApiUrls.VACCINE_URL + "GetBabyWithVacNextInjectDate", params, nextInjectCallback(),
                            progressDialog);
        }
    }

    private HttpCallback nextInjectCallback() {
        return new NextInjectCallback(this);
    }

    /**
     * 显示疫苗信息
     */
    private void showNextInject(JSONObject object) {
        // A null result leaves the header untouched, but the list is still refreshed below.
        if (object != null) {
            String nextDate = object.optString("nextInjectDate");
            // 填写banner上面的rec信息
            int leftDay = object.optInt("leftdays");
            // The weekday is the short Chinese name of the parsed next date and is appended after
            // the formatted date.
            String week = DateUtil2.toCalendar(nextDate).getDisplayName(Calendar.DAY_OF_WEEK,
                    Calendar.SHORT,
                    Locale.CHINA);
            // Only headers 1 and 3 have a date line; the no-baby state ignores the result, and
            // only header 1 shows the days left.
            if (babyState == 1) {
                recentDateText1.setText(String.format("%s %s", DateUtil2.formatDate(nextDate), week));
                // The days left fill the vaccine_manage_text11 format string, e.g. leftdays 5
                // passes 5 into it.
                String leftText = String.format(getString(R.string.vaccine_manage_text11), leftDay);
                nextInjectText.setText(leftText);
            } else if (babyState == 3) {
                recentDateText3.setText(String.format("%s %s", DateUtil2.formatDate(nextDate), week));
            }
        }
        // 加载预约接种的疫苗列表
        updateVaccineList();
    }

    private void updateVaccineList() {
        // The adapter is created on the first result and bound to vaccineInfos; later results only
        // notify it.
        if (vaccineAdapter == null) {
            vaccineAdapter = new VaccineAdapter(this, vaccineInfos);
            vaccineListView.setAdapter(vaccineAdapter);
        } else {
            vaccineAdapter.notifyDataSetChanged();
        }
    }

    class VaccineAdapter extends CommonBaseAdapter<VaccineInfo> {

        public VaccineAdapter(Context mContext, List<VaccineInfo> mList) {
            super(mContext, mList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            VaccineViewHolder holder;
            // Rows are recycled: a new row inflates the layout and caches its views in a holder
            // stored as the tag, and a reused row reads the holder back.
            if (convertView == null) {
                convertView = VaccineManageActivity.this.getLayoutInflater().inflate(
                        R.layout.item_frag_vaccinetable_list, parent, false);
                holder = new VaccineViewHolder();
                holder.nameText = (TextView) getViewById(convertView, R.id.frag_item_vaccine_name);
                holder.babyNumText = (TextView) getViewById(convertView, R.id.frag_item_vaccine_bbnum);
                holder.freeText = (TextView) getViewById(convertView, R.id.frag_item_vaccine_free);
                holder.mustText = (TextView) getViewById(convertView, R.id.frag_item_vaccine_must);
                holder.arrowImage = (ImageView) getViewById(convertView, R.id.frag_item_vaccine_arrow);
                convertView.setTag(holder);
            } else {
                holder = (VaccineViewHolder) convertView.getTag();
            }
            VaccineInfo vaccineInfo = mList.get(position);
            holder.nameText.setText(vaccineInfo.getVacname());
            // The choice count is formatted as a decimal integer, e.g. 12 shows "12".
            holder.babyNumText.setText(String.format("%d", vaccineInfo.getChiocenum()));
            holder.freeText.setText(vaccineInfo.getFreestr());
            holder.mustText.setText(vaccineInfo.getElectStr());
            return convertView;
        }


        class VaccineViewHolder {
            TextView nameText, babyNumText, freeText, mustText;
            ImageView arrowImage;
        }
    }

    @Override
    public void onItemClick(LinearListView adapterView, View view, int i, long l) {
        // Position i indexes vaccineInfos directly, the same list the adapter draws.
        VaccineInfo vaccineInfo = vaccineInfos.get(i);
        Intent intent = new Intent(this, VaccineJiezhongActivity.class);
        intent.putExtra("vaccineInfo", vaccineInfo);
        // Started for a result so that coming back reloads the list.
        startActivityForResult(intent, REQUEST_VACCINE_INFO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_VACCINE_INFO) {
            // Any return from the detail screen reloads, including a cancel.
            reloadVaccines();
        }
    }

    public void onEventMainThread(VaccineRefresh vaccineRefresh) {
        // Reloads without clearing first; the callback clears and refills the list itself.
        loadNextInjectDate();
    }

    @Override
    protected void onDestroy() {
        // Unregistered and the location client stopped before super.onDestroy, so no event or
        // location callback arrives for a destroyed screen.
        EventBus.getDefault().unregister(this);
        if (locationClient != null) {
            locationClient.stop();
        }
        super.onDestroy();
        // Drops the schedule that HospitalScheduleCallback stored in the shared DataModel.
        DataModel.getInstance().setOrderSchedulingInfos(null);
    }

    private void showPopup(View v) {
        int[] loc = new int[2];
        v.getLocationInWindow(loc);
        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        // A background drawable is set on the popup before it is shown.
        popupWindow.setBackgroundDrawable(colorDrawable);
        // 动画
        AlphaAnimation aa = new AlphaAnimation(0.2f, 1f);
        aa.setDuration(200);
        // The menu grows from its right edge at mid height.
        ScaleAnimation sa = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0.5f);
        sa.setDuration(200);
        sa.setInterpolator(new OvershootInterpolator());
        // false keeps each animation's own interpolator, so the overshoot applies only to the
        // scale, while the 0.2→1 fade runs 200 ms alongside it.
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(aa);
        set.addAnimation(sa);


        popupWindow.showAsDropDown(v);
        // The animation starts on the content after the window is shown, so the menu appears under
        // its anchor already animating.
        popupLayout.startAnimation(set);

    }

    private void dismissPopup(){
        // Only a showing popup is dismissed and its reference dropped; a hidden one is kept.
        if(popupWindow != null && popupWindow.isShowing()){
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    PopupWindow popupWindow;
    private RelativeLayout popupLayout;

    private void initPopup() {
        // Any popup still showing is closed before a new one replaces the field.
        dismissPopup();
        popupLayout = (RelativeLayout) View.inflate(this, R.layout.view_popvaccine, null);
        popupWindow = new PopupWindow(popupLayout, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Together with PopupTouchInterceptor, a touch outside the menu closes it.
        popupWindow.setOutsideTouchable(true);
        // item listener
        View scheduleText = CommonUtils.findView(popupLayout, R.id.vp_tv_0);
        View refreshText = CommonUtils.findView(popupLayout, R.id.vp_tv_1);
        scheduleText.setOnClickListener(new PopupFirstItemListener(this));
        refreshText.setOnClickListener(new PopupSecondItemListener(this));
        popupWindow.setTouchInterceptor(new PopupTouchInterceptor(this));
    }

    private LocationClient locationClient;

    private void startLocation() {
        // A client still waiting for its fix is stopped before it is replaced.
        if (locationClient != null) {
            locationClient.stop();
        }
        // 声明LocationClient类
        locationClient = new LocationClient(getApplicationContext());
        // 注册监听函数
        locationClient.registerLocationListener(this);
        LocationClientOption option = new LocationClientOption();
        // 使用Gps
        option.setOpenGps(true);
        // 设置定位模式：低功耗、高精度、仅设备
        option.setLocationMode(
                LocationClientOption.LocationMode.Battery_Saving);
        // 设置返回定位结果的坐标类型
        option.setCoorType("gcj02");
        // 设置发起定位请求的间隔，int类型，单位ms, 如果设置为0，则代表单次定位
        option.setScanSpan(10000);
        // 设置是否需要地址信息，默认为不需要，即参数为false
        // 如果设置非true，则回调的BDLocation中的城市数据为null
        option.setIsNeedAddress(true);
        locationClient.setLocOption(option);
        locationClient.start();
        // Asks for a fix at once rather than waiting for the first interval.
        locationClient.requestLocation();
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        String city = bdLocation.getCity();
        // Stopped after the first result so only one weather request follows each startLocation.
        locationClient.stop();
        // The weather is loaded only while the screen is still alive and the fix carries a city.
        if (!isFinishing() && !TextUtils.isEmpty(city)) {
            loadWeather(city);
        }
    }

    /** Keeps the point's booking days for the booking screens, then opens the booking. */
    class HospitalScheduleCallback extends HttpCallback {
        HospitalScheduleCallback(VaccineManageActivity activity) {
            super(activity);
        }

        @Override
        protected void onSuccess(BaseBean baseBean) {
            // The booking screens read these days from the DataModel singleton; onDestroy clears
            // them.
            DataModel.getInstance().setOrderSchedulingInfos(baseBean.getArrayList(OrderSchedulingInfo.class));
            startActivity(new Intent(VaccineManageActivity.this, AppointMentJzActivity.class));
        }
    }

    /** Today's weather of the device's city, e.g. "杭州市 多云 12~20℃", in both header states that show it. */
    class WeatherCallback extends HttpCallback {
        WeatherCallback(VaccineManageActivity activity) {
            super(activity);
        }

        @Override
        protected void onSuccess(BaseBean baseBean) {
            // The response data is expected to be a JSON object with city, weather and temperature
            // fields, joined by single spaces.
            JSONObject weather = (JSONObject) baseBean.getData();
            String text = weather.optString("city") + " " + weather.optString("weather") + " " + weather.optString("temperature");
            weatherText1.setText(text);
            weatherText3.setText(text);
        }

        @Override
        public void onFailure(String error) {
            // A failed request blanks both weather lines rather than leaving stale text.
            weatherText1.setText("");
            weatherText3.setText("");
        }
    }

    /** The next vaccination day and the vaccines due then. */
    class NextInjectCallback extends HttpCallback {
        NextInjectCallback(VaccineManageActivity activity) {
            super(activity);
        }

        @Override
        protected void onSuccess(BaseBean baseBean) {
            JSONObject next = (JSONObject) baseBean.getData();
            // The list is cleared before parsing, so a response without vaclist leaves an empty
            // list.
            vaccineInfos.clear();
            if (next != null && next.optJSONArray("vaclist") != null) {
                vaccineInfos.addAll(JsonParser.parseList(next.optJSONArray("vaclist").toString(), VaccineInfo.class));
            }
            // The header and the adapter are updated after the list is filled, so both show the
            // same result.
            showNextInject(next);
        }

        @Override
        public void onFailure(String error) {
            // After the base failure handling the adapter is notified, so a list already emptied
            // by reloadVaccines shows as empty.
            super.onFailure(error);
            updateVaccineList();
        }
    }

    /** Makes the picked baby the current one and shows it. */
    class BabyPickListener implements AdapterView.OnItemClickListener {
        BabyPickListener(VaccineManageActivity activity) {
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The picked row's babyid becomes the current id; refreshBabyView then loads that
            // baby's header, vaccines and weather.
            AccountUtils.setCurrentBabyId(babyList.get(position).getBabyid());
            babySelectAdapter.notifyDataSetChanged();
            babyDialog.dismiss();
            refreshBabyView();
        }
    }

    class DialogCloseListener implements View.OnClickListener {
        DialogCloseListener(VaccineManageActivity activity) {
        }

        @Override
        public void onClick(View v) {
            // The dialog is only dismissed, not released, so showBabyPicker reuses it.
            babyDialog.dismiss();
        }
    }

    /** Menu item "预约接种": the same as the booking button. */
    class PopupFirstItemListener implements View.OnClickListener {
        PopupFirstItemListener(VaccineManageActivity activity) {
        }

        @Override
        public void onClick(View v) {
            dismissPopup();
            // Routed through onClick so the no-current-baby check of the booking button applies
            // here too.
            VaccineManageActivity.this.onClick(scheduleButton);
        }
    }

    /** Menu item "刷新": reads the babies again from the server (the BabyInfo event then refreshes the screen). */
    class PopupSecondItemListener implements View.OnClickListener {
        PopupSecondItemListener(VaccineManageActivity activity) {
        }

        @Override
        public void onClick(View v) {
            dismissPopup();
            // The popup is closed before the server request starts.
            DataManager.getInstance().getBabyListServer();
        }
    }

    /** A touch outside the menu closes it. */
    class PopupTouchInterceptor implements View.OnTouchListener {
        PopupTouchInterceptor(VaccineManageActivity activity) {
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only ACTION_OUTSIDE is consumed and closes the menu; returning false lets every
            // other touch reach the menu items.
            if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                dismissPopup();
                return true;
            }
            return false;
        }
    }
}
