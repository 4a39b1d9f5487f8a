/*
 * Shows one doctor's details and lets a signed-in user follow or unfollow the doctor and go on to
 * book. The screen opens either with a full AppointDoctorInfo from the search list, drawn at once
 * and then refreshed from the server, or with only a "DoctorId" string from a scanned code, drawn
 * once the detail reply arrives. DoctorDetailCallback fills the views and, for a scanned id,
 * creates doctorInfo, which the submit button needs. Follow clicks send FocusDoctor with 1 or -1,
 * and FocusCallback updates isFocus and moves the shown count by one.
 */
package com.wx.one.activity.appointment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.wx.one.R;
import com.wx.one.activity.BqDescriptionActivity;
import com.wx.one.base.BaseActivity;
import com.wx.one.bean.AppointDoctorInfo;
import com.wx.one.bean.DoctorDetailInfo;
import com.wx.one.bean.LoginEvent;
import com.wx.one.bean.UserInfo;
import com.wx.one.callback.HttpCallback;
import com.wx.one.util.AccountUtils;
import com.wx.one.util.ApiUrls;
import com.wx.one.util.CommonUtils;
import com.wx.one.util.DialogUtil;
import com.wx.one.util.HttpUtil;
import com.wx.one.util.JsonParser;
import com.wx.one.util.UserInfoManager;

import io.rong.eventbus.EventBus;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 预约挂号医生资料详情界面
 */
public class AppointmentDoctorDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read once in loadIntentData. When it is null, the follow and submit buttons go to login
     * instead.
     */
    private UserInfo currentUser;
    private View rootView;
    private DoctorDetailInfo doctorDetail;
    private TextView nameView;
    private TextView hospitalView;
    private TextView addressView;
    private TextView deptView;
    private TextView levelView;
    private TextView hotView;
    private TextView attentionView;
    private TextView introView;
    private TextView submitView;
    /**
     * Both drawables get their bounds in initViews, because setCompoundDrawables draws with the
     * bounds already set.
     */
    private Drawable attentionChecked;
    private Drawable attentionUnchecked;
    private Dialog loadingDialog;
    private AppointDoctorInfo doctorInfo;
    /**
     * With the default 0, booking opens BqDescriptionActivity; any other value opens
     * AppointmentInfoEditActivity.
     */
    private int fromFlag;
    private LinearLayout attentionLayout;
    private ImageView avatarView;
    private TextView priceView;
    private TextView skillView;
    /**
     * A value above 0 means followed. It is set from the detail reply and after each successful
     * follow change.
     */
    int isFocus;
    /**
     * Stays 0 until set from the intent. loadDoctorDetail sends no doctorid while it is 0 or less.
     */
    int doctorId;
    private Handler handler = new Handler();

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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = View.inflate(this, R.layout.activity_app_doctor_detail, null);
        this.setContentView(rootView);
        // The views must exist before loadIntentData writes to them.
        initViews();
        loadIntentData();
    }

    private void initViews() {
        initTitle();
        avatarView = (ImageView) getView(R.id.aad_iv_header);
        nameView = (TextView) getView(R.id.aad_tv_name);
        hospitalView = (TextView) getView(R.id.aad_tv_hospital);
        addressView = (TextView) getView(R.id.aad_tv_addr);
        deptView = (TextView) getView(R.id.aad_tv_doctortype);
        levelView = (TextView) getView(R.id.aad_tv_doctor_level);
        hotView = (TextView) getView(R.id.aad_tv_hotvalue);
        attentionView = (TextView) getView(R.id.aad_tv_attention);
        introView = (TextView) getView(R.id.aad_tv_intro);
        submitView = (TextView) getView(R.id.aad_tv_submit);
        attentionLayout = (LinearLayout) getView(R.id.aad_ll_attention);
        priceView = (TextView) getView(R.id.tv_online_consult_price);
        skillView = (TextView) getView(R.id.tv_doctor_skill);


        attentionChecked = getResources().getDrawable(R.drawable.t_attention_selected);
        attentionUnchecked = getResources().getDrawable(R.drawable.t_attention_unselected);
        // Without these bounds, the icons set later with setCompoundDrawables would not show.
        attentionChecked.setBounds(0, 0, attentionChecked.getMinimumWidth(), attentionChecked.getMinimumHeight());
        attentionUnchecked.setBounds(0, 0, attentionUnchecked.getMinimumWidth(), attentionUnchecked.getMinimumHeight());

        loadingDialog = DialogUtil.createLoadingDialog(this);
        bindListeners();
    }

    private void bindListeners() {
        attentionLayout.setOnClickListener(this);
        submitView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.aad_ll_attention: {
                if (currentUser == null) {
                    goLogin();
                    return;
                }
                // A followed doctor sends -1 and one not followed sends 1. The shown count changes
                // only after the server confirms.
                focusDoctor(isFocus > 0 ? -1 : 1);
            }
            break;
            case R.id.aad_tv_submit: {
                if (currentUser == null) {
                    goLogin();
                    return;
                }
                // A doctor opened by a scanned id is known only once its details have come in.
                if (doctorInfo == null) {
                    return;
                }
                Intent gotoAppointmentInfo;
                // Only the non-zero path passes fromflag on to the next screen.
                if (fromFlag == 0) {
                    gotoAppointmentInfo = new Intent(this, BqDescriptionActivity.class);
                } else {
                    gotoAppointmentInfo = new Intent(this, AppointmentInfoEditActivity.class);
                    gotoAppointmentInfo.putExtra("fromflag", fromFlag);
                }
                gotoAppointmentInfo.putExtra("DoctorId", doctorInfo.getDoctorid());
                gotoAppointmentInfo.putExtra("DoctorName", doctorInfo.getDoctorname());
                startActivity(gotoAppointmentInfo);
            }
            break;
        }
    }

    private void goLogin() {
        // Posts a LoginEvent for whatever listens for it, then closes this screen.
        EventBus.getDefault().post(new LoginEvent(""));
        finish();
    }

    private void loadIntentData() {
        currentUser = UserInfoManager.getUserInfo();
        Intent data = getIntent();
        // fromflag picks the title and the submit-button text.
        fromFlag = data.getIntExtra("fromflag", 0);
        if (fromFlag == 0) {
            title_name.setText(R.string.appointment_text25);
            submitView.setText(R.string.appointment_text71);
        } else {
            title_name.setText(R.string.appointment_text26);
            submitView.setText(R.string.appointment_text7);
        }
        doctorInfo = (AppointDoctorInfo) data.getSerializableExtra("AppointmentDoctorInfo");
        String doctId = data.getStringExtra("DoctorId");
        // Without a doctor object, only a non-empty DoctorId loads anything; with neither, the
        // views stay unfilled.
        if (doctorInfo == null) {
            if(!TextUtils.isEmpty(doctId)){
                doctorId = Integer.parseInt(doctId);
                loadDoctorDetail();
            }
        } else {
            // List data is shown at once. The follow count starts at "0" until the detail reply
            // replaces it.
            doctorId = doctorInfo.getDoctorid();
            String Name = doctorInfo.getDoctorname();
            String HospitalName = doctorInfo.getHospitalname();
            String Address = doctorInfo.getAddress();
            String doctorDept = doctorInfo.getHospitaldept();
            String title = doctorInfo.getDoctortitle();
            int HotValue = doctorInfo.getHotvalue();
            String intro = doctorInfo.getIntro();
            double price=doctorInfo.getPrice();
            String skill=doctorInfo.getSkill();
            nameView.setText(Name);
            hospitalView.setText(HospitalName);
            addressView.setText(Address);
            if (CommonUtils.isEmpty(doctorDept)) {
                deptView.setVisibility(View.GONE);
            } else {
                deptView.setVisibility(View.VISIBLE);
                deptView.setText(doctorDept);
            }
            if (CommonUtils.isEmpty(title)) {
                levelView.setVisibility(View.GONE);
            } else {
                levelView.setVisibility(View.VISIBLE);
                levelView.setText(title);
            }
            hotView.setText("" + HotValue);
            introView.setText(intro);
            attentionView.setText("0");
            // The price is shown as a double followed by a unit suffix.
            priceView.setText(String.valueOf(price)+"元/次");
            skillView.setText(skill);
            // Reloads from the server to get the follow count and the user's follow state, which
            // the list data does not carry.
            loadDoctorDetail();
        }
    }

    private void focusDoctor(final int focusStatus) {
        HashMap<String, Object> params = new HashMap<>();
        // Sends the user's area and name along with the follow state. currentUser must be
        // non-null, which onClick checks first.
        params.put("doctorid", doctorId);
        params.put("phonenum", AccountUtils.getPhoneNum());
        params.put("provincename", currentUser.getProvincename());
        params.put("cityname", currentUser.getCityname());
        params.put("districtname", currentUser.getDistrictname());
        params.put("username", currentUser.getName());
        params.put("focusstatus", focusStatus);
        HttpUtil.requestWithDialog(ApiUrls.DOCTOR_BASE_URL + "FocusDoctor", params, createFocusCallback(focusStatus), loadingDialog);
    }

    private HttpCallback createFocusCallback(int focusStatus) {
        return new FocusCallback(this, focusStatus);
    }

    private void loadDoctorDetail() {
        HashMap<String, Object> params = new HashMap<>();
        // doctorid is left out when it is 0 or less, such as when neither extra set it.
        if (doctorId > 0) {
            params.put("doctorid", doctorId);
        }
        params.put("phonenum", AccountUtils.getPhoneNum());
        HttpUtil.requestWithDialog(ApiUrls.DOCTOR_BASE_URL + "GetDoctorInfoV2", params, createDetailCallback(), loadingDialog);
    }

    private HttpCallback createDetailCallback() {
        return new DoctorDetailCallback(this);
    }

    /**
     * A missing department hides its view completely (GONE), while a missing title only makes its
     * view invisible, so it still takes space.
     */
    private void showDoctorDetail(DoctorDetailInfo info) {
        doctorDetail = info;
        nameView.setText(doctorDetail.getName());
        hospitalView.setText(doctorDetail.getHospitalname());
        addressView.setText(doctorDetail.getAddress());
        String department = doctorDetail.getHospitaldept();
        if (!TextUtils.isEmpty(department)) {
            deptView.setText(department);
            deptView.setVisibility(View.VISIBLE);
        } else {
            deptView.setVisibility(View.GONE);
        }
        String title = doctorDetail.getTitle();
        if (!TextUtils.isEmpty(title)) {
            levelView.setText(title);
            levelView.setVisibility(View.VISIBLE);
        } else {
            levelView.setVisibility(View.INVISIBLE);
        }
        int hotvalue = doctorDetail.getHotvalue();
        // A negative hot value is shown as 0.
        hotView.setText(((hotvalue > 0 ? hotvalue : 0)) + "");
        introView.setText(doctorDetail.getIntro());
        // updateFocusIcon parses this text back into a number, so it must stay a plain integer.
        attentionView.setText(doctorDetail.getFocusvalue() + "");
        ImageLoader.getInstance().displayImage(info.getPicpath(), avatarView, options, animateFirstListener);
        isFocus = doctorDetail.getIsfocus();
        attentionView.setCompoundDrawables(null, null, isFocus > 0 ? attentionChecked : attentionUnchecked, null);
    }

    /**
     * Works from the count on screen. For example, "5" with status 1 shows 6 and with status 0
     * shows 4, and a count of 0 never goes below 0. Any other status changes nothing.
     */
    final void updateFocusIcon(int focusStatus) {
        String focusText = attentionView.getText() + "";
        int focusCount = Integer.parseInt(focusText);

        if (focusStatus == 0) {
            attentionView.setCompoundDrawables(null, null, attentionUnchecked, null);
            attentionView.setText(((focusCount > 0 ? --focusCount : 0)) + "");
        } else if (focusStatus == 1) {
            attentionView.setCompoundDrawables(null, null, attentionChecked, null);
            attentionView.setText((++focusCount) + "");
        }
    }

    /** The doctor's details; a doctor opened by a scanned id also becomes the one to book. */
    static final class DoctorDetailCallback extends HttpCallback {
        private final AppointmentDoctorDetailActivity activity;

        DoctorDetailCallback(AppointmentDoctorDetailActivity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        public void callbackResult(Object object, boolean result, String msg, int responseCode) {
            // Only a successful reply whose payload is a JSONObject is parsed. Anything else, or a
            // parse that gives null, goes to onFailure with the server's message.
            DoctorDetailInfo info = result && object instanceof JSONObject
                    ? JsonParser.parseObject(object.toString(), DoctorDetailInfo.class) : null;
            if (info == null) {
                onFailure(msg);
                return;
            }
            // doctorInfo gets only the id and the name, which is all the submit button reads.
            if (activity.doctorInfo == null) {
                activity.doctorInfo = new AppointDoctorInfo();
                activity.doctorInfo.setDoctorid(info.getId());
                activity.doctorInfo.setDoctorname(info.getName());
            }
            activity.showDoctorDetail(info);
        }
    }

    /** Followed (1) or unfollowed (-1): the icon and the count move with it. */
    static final class FocusCallback extends HttpCallback {
        private final AppointmentDoctorDetailActivity activity;
        private final int focusStatus;

        FocusCallback(AppointmentDoctorDetailActivity activity, int focusStatus) {
            super(activity);
            this.activity = activity;
            this.focusStatus = focusStatus;
        }

        @Override
        public void callbackResult(Object object, boolean result, String msg, int responseCode) {
            if (!result) {
                onFailure(msg);
                return;
            }
            // -1 maps to 0, so updateFocusIcon lowers the count; 1 stays 1 and raises it.
            activity.isFocus = focusStatus > 0 ? 1 : 0;
            activity.updateFocusIcon(activity.isFocus);
            // The server's message is shown as a toast after the icon and count change.
            CommonUtils.showToast(msg);
        }
    }
}
