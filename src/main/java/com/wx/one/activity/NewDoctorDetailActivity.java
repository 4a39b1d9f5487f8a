package com.wx.one.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.wx.one.R;
import com.wx.one.activity.appointment.AppointmentInfoEditActivity;
import com.wx.one.base.BaseActivity;
import com.wx.one.bean.BabyInfo;
import com.wx.one.bean.DoctorComment;
import com.wx.one.bean.DoctorService;
import com.wx.one.bean.LoginEvent;
import com.wx.one.bean.NewDoctorInfo;
import com.wx.one.bean.UserInfo;
import com.wx.one.callback.HttpCallback;
import com.wx.one.util.AccountUtils;
import com.wx.one.util.ApiUrls;
import com.wx.one.util.CommonUtils;
import com.wx.one.util.DialogUtil;
import com.wx.one.util.HttpUtil;
import com.wx.one.util.UserInfoManager;
import com.wx.one.widget.ParentParallaxScrollView;
import com.wx.one.widget.RoundedImageView;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

import org.litepal.crud.DataSupport;

public class NewDoctorDetailActivity extends BaseActivity implements View.OnClickListener, ParentParallaxScrollView.ScrollListener {
    private String userId;
    private int doctorId;
    private int maxScrollHeight;
    private ParentParallaxScrollView scrollView;
    private View actionLayout;
    TextView actionBarTitle;
    private ImageButton shareButton, shareButton2;
    ImageButton collectButton, collectButton2;
    RoundedImageView avatarImage;
    TextView nameText, titleText, deptText, hospitalText, focusText, skillText, introText, moreCommentsText, submitText;
    RatingBar ratingBar;
    LinearLayout servicesLayout, commentsParentLayout, commentsLayout;
    Dialog signDoctorDialog;
    Handler handler = new Handler();
    NewDoctorInfo doctor;
    ArrayList<DoctorService> services;
    ArrayList<DoctorComment> comments;
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_doctor_detail);
        userId = AccountUtils.getLoginToken();
        doctorId = getIntent().getIntExtra("DoctorId",-1);
        services = new ArrayList<>();
        comments = new ArrayList<>();
        Point size = CommonUtils.getScreenSize(this);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int imgHeight = Math.round(size.x * 9 / 15);
        maxScrollHeight = imgHeight - (int) (45 * dm.density);
        ImageView imageView = (ImageView) this.findViewById(R.id.img_cover);
        actionBarTitle = (TextView) findViewById(R.id.tv_actionbar_title);

        scrollView = (ParentParallaxScrollView) findViewById(R.id.scroll_view);

        scrollView.setOnScrollChangedListener(this);
        ViewGroup.MarginLayoutParams imgLayoutParams = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
        imgLayoutParams.height = imgHeight;

        scrollView.setParallaxImage(imageView, imgHeight);

        collectButton = (ImageButton) findViewById(R.id.btn_collect);
        collectButton2 = (ImageButton) findViewById(R.id.btn_collect2);
        shareButton = (ImageButton) findViewById(R.id.btn_share);
        shareButton2 = (ImageButton) findViewById(R.id.btn_share2);
        shareButton.setOnClickListener(this);
        shareButton2.setOnClickListener(this);
        actionLayout = findViewById(R.id.action_layout);
        avatarImage = (RoundedImageView) findViewById(R.id.img_avatar);
        nameText = (TextView) findViewById(R.id.tv_name);
        titleText = (TextView) findViewById(R.id.tv_title);
        deptText = (TextView) findViewById(R.id.tv_hospitaldept);
        hospitalText = (TextView) findViewById(R.id.tv_hospitalname);
        focusText = (TextView) findViewById(R.id.tv_focus);
        ratingBar = (RatingBar) findViewById(R.id.rating_bar);
        skillText = (TextView) findViewById(R.id.tv_skill);
        introText = (TextView) findViewById(R.id.tv_intro);
        submitText = (TextView) findViewById(R.id.and_tv_submit);

        servicesLayout = (LinearLayout) findViewById(R.id.services_layout);
        commentsParentLayout = (LinearLayout) findViewById(R.id.comments_parent_layout);
        commentsLayout = (LinearLayout) findViewById(R.id.comments_layout);
        moreCommentsText = (TextView) findViewById(R.id.tv_more_comments);
        loadingDialog = DialogUtil.createLoadingDialog((Context) this);

        loadDoctorDetail();
        if (TextUtils.isEmpty(userId)) {
            collectButton.setVisibility(View.INVISIBLE);
        }
        moreCommentsText.setOnClickListener(this);
        submitText.setOnClickListener(this);

        UserInfo userInfo = UserInfoManager.getUserInfo();
        if(userInfo == null){ // 未登录
            submitText.setVisibility(View.GONE);
        }else{
            if(userInfo.getDoctorid() > 0){
                submitText.setVisibility(View.GONE);
            }else{
                submitText.setVisibility(View.VISIBLE);
            }
        }
    }

    private void loadDoctorDetail() {
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("docid", doctorId);
        String url = ApiUrls.DOCTOR_BASE + "GetDoctorDetail";
        HttpUtil.request(url, paramMap, doctorDetailCallback(), loadingDialog);
    }

    private HttpCallback doctorDetailCallback() {
        return new DoctorDetailCallback(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.tv_more_comments:
                if (doctor != null) {
                    Intent interCommentsActivity = new Intent(this, CommentsActivity.class);
                    interCommentsActivity.putExtra("DoctorId", "" + doctor.getId());
                    startActivity(interCommentsActivity);
                }
                break;
            case R.id.btn_share:
            case R.id.btn_share2:
                CommonUtils.showToast(getString(R.string.common_not_realse));
                break;
            case R.id.and_tv_submit: // 点击提交后，弹出确认对话框
                showSignDialog();
                break;
        }
    }

    /**
     * 显示确认是否签约的对话框
     */
    private void showSignDialog() {
        if (signDoctorDialog == null || !signDoctorDialog.isShowing()) {
            if (signDoctorDialog == null) {
                signDoctorDialog = new Dialog(this, R.style.common_dialog_style);
                signDoctorDialog.setContentView(R.layout.dialog_comfirm_signdoctor);
                signDoctorDialog.findViewById(R.id.tv_signdoctor_comfirm).setOnClickListener(new SignConfirmListener(this));
                signDoctorDialog.findViewById(R.id.tv_signdoctor_cancel).setOnClickListener(new SignCancelListener(this));
                Window mWindow = signDoctorDialog.getWindow();
                ViewGroup.LayoutParams lp = mWindow.getAttributes();
                Point size = new Point();
                getWindowManager().getDefaultDisplay().getSize(size);
                lp.width = size.x;
                lp.height = size.y;
                mWindow.setGravity(Gravity.BOTTOM);
                mWindow.setWindowAnimations(R.style.dialog_anin);
            }
            signDoctorDialog.show();
        }
    }

    final void applySignDoctor() {
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("docid", doctorId);
        paramMap.put("userid", AccountUtils.getUserId());
        String url = ApiUrls.SIGN_DOCTOR_BASE + "ApplySignDoctor";
        HttpUtil.request(url, paramMap, applySignCallback(), loadingDialog);
    }

    private HttpCallback applySignCallback() {
        return new ApplySignCallback(this);
    }

    public void onBackPressed(View v) {
        finish();
    }

    public void onCollect(View v) {
        if (doctor == null) {
            return;
        }
        if (doctor.isCollected()) {
            collectButton.setImageResource(R.drawable.icon_collect_white);
            collectButton2.setImageResource(R.drawable.icon_collect_blue);
            focusDoctor(0);
        } else {
            collectButton.setImageResource(R.drawable.icon_collect_yellow);
            collectButton2.setImageResource(R.drawable.icon_collect_yellow);
            focusDoctor(1);
        }
    }

    public void onShare(View v) {
    }

    public void onMore(View v) {
        if (doctor != null) {
            Intent interCommentsActivity = new Intent(this, CommentsActivity.class);
            interCommentsActivity.putExtra("DoctorId", "" + doctor.getId());
            startActivity(interCommentsActivity);
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (t > maxScrollHeight) {
            actionLayout.setAlpha(1);
            return;
        }
        if (t == 0) {
            actionLayout.setAlpha(0);
            return;
        }
        actionLayout.setAlpha((float) t / maxScrollHeight);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && scrollView != null) {
            // 重新为ScrollView的滚动距离设置界限
            scrollView.setViewsBounds(2);
        }
    }

    private void focusDoctor(int statusFlag) {
        UserInfo userInfo = UserInfoManager.getUserInfo();
        if (userInfo == null) {
            CommonUtils.showToast(R.string.not_login_article);
        } else {
            HashMap<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.put("doctorid", doctorId);
            paramMap.put("phonenum", AccountUtils.getPhoneNumber());
            paramMap.put("provincename", userInfo.getProvincename());
            paramMap.put("cityname", userInfo.getCityname());
            paramMap.put("districtname", userInfo.getDistrictname());
            paramMap.put("username", userInfo.getName());
            paramMap.put("focusstatus", statusFlag);
            String url = ApiUrls.DOCTOR_BASE + "FocusDoctor";
            HttpUtil.request(url, paramMap, focusCallback(), loadingDialog);
        }
    }

    private HttpCallback focusCallback() {
        return new FocusCallback(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    class DoctorServiceClickListener implements View.OnClickListener {
        private DoctorService service;

        DoctorServiceClickListener(DoctorService service) {
            this.service = service;
        }

        private void finishWithLogin() {
            EventBus.getDefault().post(new LoginEvent(""));
            NewDoctorDetailActivity.this.finish();
        }

        @Override
        public void onClick(View view) {
            Intent intent = null;
            switch (view.getId()) {
                case R.id.doctor_service_layout:
                    if (TextUtils.isEmpty(userId)) {
                        finishWithLogin();
                        return;
                    }

                    if (!CommonUtils.isNotEmpty(DataSupport.findAll(BabyInfo.class))) {
                        CommonUtils.showToast(R.string.bbinfo_text54);
                        return;
                    }

                    //   1、 图  文服务
                    //   4、 预    约
                    if (service.getServiceid() == 1) {
                        intent = new Intent(NewDoctorDetailActivity.this, BqDescriptionActivity.class);
                    } else if (service.getServiceid() == 4) {
                        intent = new Intent(NewDoctorDetailActivity.this, AppointmentInfoEditActivity.class);
                        intent.putExtra("fromflag", 1);
                    }
                    if (intent != null) {
                        intent.putExtra("DoctorId", doctor.getId());
                        intent.putExtra("DoctorName", doctor.getName());
                        startActivity(intent);
                    }
                    break;
            }
        }
    }
}
