/*
 * Shows one doctor's profile, services and reviews, and lets the user follow the doctor, open a
 * service or ask to sign with the doctor. onCreate reads the doctor id from the intent, sizes the
 * cover image and starts the detail request. Its callback fills every view through showDoctor and
 * keeps the parsed doctor in a field that the click handlers need later. Follow and sign requests
 * each have their own callback, which updates the shared views when the server answers. Scrolling
 * fades the top action bar in over the cover image.
 */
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

import com.nostra13.universalimageloader.core.ImageLoader;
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

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class NewDoctorDetailActivity extends BaseActivity implements View.OnClickListener, ParentParallaxScrollView.ScrollListener {
    /**
     * Login token; an empty value means signed out, which hides the top follow button and sends
     * service taps to login.
     */
    private String userId;
    /**
     * Comes from the int extra DoctorId and is -1 when that extra is absent; it is sent with the
     * detail, follow and sign requests.
     */
    private int doctorId;
    /**
     * Scroll offset at which the action bar becomes fully opaque; it is set once in onCreate.
     */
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
    /**
     * Null until the detail request succeeds, so onCollect, onMore and the more-comments click do
     * nothing before then.
     */
    NewDoctorInfo doctor;
    /**
     * Cleared and refilled on each detail response, as is comments below.
     */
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
        // The cover height is 9/15 of the screen width in integer arithmetic: a screen 1080 px
        // wide gives 1080*9 = 9720, and 9720/15 = 648 px.
        int imgHeight = Math.round(size.x * 9 / 15);
        // The fade distance is the cover height minus 45dp: at density 3 that is 648 - 135 = 513
        // px.
        maxScrollHeight = imgHeight - (int) (45 * dm.density);
        ImageView imageView = (ImageView) this.findViewById(R.id.img_cover);
        actionBarTitle = (TextView) findViewById(R.id.tv_actionbar_title);

        scrollView = (ParentParallaxScrollView) findViewById(R.id.scroll_view);

        scrollView.setOnScrollChangedListener(this);
        ViewGroup.MarginLayoutParams imgLayoutParams = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
        // The image is given the computed height before the first layout, and the parallax view
        // receives the same height.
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
        loadingDialog = DialogUtil.createLoadingDialog(this);

        loadDoctorDetail();
        // Only the top follow button is hidden for a signed-out user; collectButton2 keeps its
        // visibility.
        if (TextUtils.isEmpty(userId)) {
            collectButton.setVisibility(View.INVISIBLE);
        }
        moreCommentsText.setOnClickListener(this);
        submitText.setOnClickListener(this);

        // The sign button shows only for a signed-in user whose doctor id is 0 or less, so
        // signed-out users and signed-in doctors do not see it.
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
                    Intent commentsIntent = new Intent(this, CommentsActivity.class);
                    // The id goes out as a String here, unlike the int DoctorId extra used for the
                    // service screens.
                    commentsIntent.putExtra("DoctorId", "" + doctor.getId());
                    startActivity(commentsIntent);
                }
                break;
            case R.id.btn_share:
            case R.id.btn_share2:
                // Both share buttons only show a not-released toast.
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
        // The dialog is built once and then reused; a tap while it is already showing does
        // nothing.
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
                // The dialog window is sized to the full screen, anchored to the bottom, and uses
                // the dialog_anin animation.
                lp.width = size.x;
                lp.height = size.y;
                mWindow.setGravity(Gravity.BOTTOM);
                mWindow.setWindowAnimations(R.style.dialog_anin);
            }
            signDoctorDialog.show();
        }
    }

    /**
     * Package-visible so that SignConfirmListener can call it after dismissing the dialog.
     */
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
        // The icons switch at once, before the server answers. A doctor already followed is sent
        // focusstatus 0 and any other is sent 1, and FocusCallback later redraws the icons from
        // the stored state.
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
            Intent commentsIntent = new Intent(this, CommentsActivity.class);
            commentsIntent.putExtra("DoctorId", "" + doctor.getId());
            startActivity(commentsIntent);
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Alpha rises linearly from 0 at the top to 1 at maxScrollHeight: with a value of 513, t =
        // 256 gives about 0.5, and any offset past 513 stays at 1.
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
        // This runs on every focus gain, not only the first one, for example when a dialog closes
        // or another screen returns.
        if (hasFocus && scrollView != null) {
            // 重新为ScrollView的滚动距离设置界限
            scrollView.setViewsBounds(2);
        }
    }

    private void focusDoctor(int statusFlag) {
        UserInfo userInfo = UserInfoManager.getUserInfo();
        // A signed-out user only gets a toast, and no request is sent.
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
            // This is 0 or 1, as chosen by onCollect.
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
        // Paired with the call in onPause so that Umeng analytics can track the screen's sessions.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * One listener is made per service row, and it holds that row's service.
     */
    class DoctorServiceClickListener implements View.OnClickListener {
        private DoctorService service;

        DoctorServiceClickListener(DoctorService service) {
            this.service = service;
        }

        /**
         * Posts a LoginEvent with an empty payload and closes this screen; the login itself is
         * left to whatever receives the event.
         */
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

                    // A service needs at least one baby stored in the local LitePal database;
                    // without one a toast shows and nothing opens.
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
                    // Service ids other than 1 and 4 leave intent null, so the tap does nothing.
                    if (intent != null) {
                        // doctor is non-null here, because only showDoctor builds rows with this
                        // listener and it sets the field first.
                        intent.putExtra("DoctorId", doctor.getId());
                        intent.putExtra("DoctorName", doctor.getName());
                        startActivity(intent);
                    }
                    break;
            }
        }
    }

    /** Fills the screen from the doctor's detail: the doctor, its services and its latest reviews. */
    final void showDoctor(JSONObject data) {
        // The rest of this method reads this field, and the click handlers use it later.
        doctor = new NewDoctorInfo(data);
        actionBarTitle.setText(doctor.getName());
        nameText.setText(doctor.getName());
        titleText.setText(doctor.getTitle());
        deptText.setText(doctor.getHospitaldept());
        hospitalText.setText(doctor.getHospitalname());
        focusText.setText(getString(R.string.doctor_focus_count, doctor.getFocusvalue()));
        // A NaN evaluate shows as 0 stars instead of being passed to the RatingBar.
        ratingBar.setRating(Double.isNaN(doctor.getEvaluate()) ? 0 : (float) doctor.getEvaluate());
        skillText.setText(doctor.getSkill());
        introText.setText(doctor.getIntro());
        ImageLoader.getInstance().displayImage(doctor.getPicpath(), avatarImage, options);
        showCollected();
        // Both the list and the row views are emptied first, so a repeated load replaces the rows
        // instead of adding duplicates.
        services.clear();
        servicesLayout.removeAllViews();
        JSONArray arr = data.optJSONArray("services");
        // A missing services array makes the loop run zero times and leaves the section empty; the
        // comments loop below works the same way.
        for (int i = 0; arr != null && i < arr.length(); i++) {
            DoctorService service = new DoctorService(arr.optJSONObject(i));
            services.add(service);
            View row = View.inflate(this, R.layout.item_doctor_service, null);
            ((TextView) row.findViewById(R.id.ids_tv_name)).setText(service.getServicename());
            ((TextView) row.findViewById(R.id.ids_tv_price)).setText(getString(R.string.doctor_service_price, service.getPrice()));
            ((TextView) row.findViewById(R.id.ids_tv_dis)).setText(service.getDis());
            row.findViewById(R.id.doctor_service_layout).setOnClickListener(new DoctorServiceClickListener(service));
            servicesLayout.addView(row);
        }
        comments.clear();
        commentsLayout.removeAllViews();
        arr = data.optJSONArray("comments");
        for (int i = 0; arr != null && i < arr.length(); i++) {
            DoctorComment comment = new DoctorComment(arr.optJSONObject(i));
            comments.add(comment);
            View row = View.inflate(this, R.layout.item_comment_row, null);
            ((TextView) row.findViewById(R.id.icr_tv_name)).setText(comment.getName());
            ((RatingBar) row.findViewById(R.id.icr_rb)).setRating((float) Math.max(comment.getEvaluate(), 0));
            ((TextView) row.findViewById(R.id.icr_tv_content)).setText(comment.getEvacontent());
            ((TextView) row.findViewById(R.id.icr_tv_time)).setText(comment.getEvaluatetime());
            commentsLayout.addView(row);
        }
        // The reviews block is hidden when the response had no comments.
        commentsParentLayout.setVisibility(comments.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /** The follow icons as the doctor's follow state is. */
    final void showCollected() {
        // Needs doctor to be set; it is called only from showDoctor and FocusCallback, both of
        // which run after the field exists.
        boolean on = doctor.isCollected();
        collectButton.setImageResource(on ? R.drawable.icon_collect_yellow : R.drawable.icon_collect_white);
        collectButton2.setImageResource(on ? R.drawable.icon_collect_yellow : R.drawable.icon_collect_blue);
    }

    /**
     * A static class that keeps an explicit reference to the activity instead of an implicit
     * inner-class one; the other callbacks and listeners below follow the same pattern.
     */
    static final class DoctorDetailCallback extends HttpCallback {
        private final NewDoctorDetailActivity activity;

        DoctorDetailCallback(NewDoctorDetailActivity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        public void callbackResult(Object object, boolean result, String msg, int responseCode) {
            // Only a successful result that carries a JSON object fills the screen; anything else
            // goes to onFailure with the server's message.
            if (result && object instanceof JSONObject) {
                activity.showDoctor((JSONObject) object);
            } else {
                onFailure(msg);
            }
        }
    }

    /** The server's follow state and count after a follow or unfollow; on failure the icons go back. */
    static final class FocusCallback extends HttpCallback {
        private final NewDoctorDetailActivity activity;

        FocusCallback(NewDoctorDetailActivity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        public void callbackResult(Object object, boolean result, String msg, int responseCode) {
            if (result && object instanceof JSONObject) {
                JSONObject data = (JSONObject) object;
                // An isfocus value above 0 counts as followed, and the count text takes focusvalue
                // as a string.
                activity.doctor.setCollected(data.optInt("isfocus") > 0);
                activity.focusText.setText(activity.getString(R.string.doctor_focus_count, data.optString("focusvalue")));
                CommonUtils.showToast(msg);
            } else {
                onFailure(msg);
            }
            // This runs on both branches: after a failure the doctor's collected flag is
            // unchanged, so the icons return to what they showed before the tap.
            activity.showCollected();
        }
    }

    static final class SignConfirmListener implements View.OnClickListener {
        private final NewDoctorDetailActivity activity;

        SignConfirmListener(NewDoctorDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // The dialog is dismissed first, and then the request is sent with the loading dialog.
            activity.signDoctorDialog.dismiss();
            activity.applySignDoctor();
        }
    }

    static final class SignCancelListener implements View.OnClickListener {
        private final NewDoctorDetailActivity activity;

        SignCancelListener(NewDoctorDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.signDoctorDialog.dismiss();
        }
    }

    /** The sign request was taken: says so and the button stays done. */
    static final class ApplySignCallback extends HttpCallback {
        private final NewDoctorDetailActivity activity;

        ApplySignCallback(NewDoctorDetailActivity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        public void callbackResult(Object object, boolean result, String msg, int responseCode) {
            // On success the button's text is replaced and the button is disabled, so the request
            // cannot be sent again from this screen.
            if (result) {
                CommonUtils.showToast(msg);
                activity.submitText.setText(R.string.doctor_sign_applied);
                activity.submitText.setEnabled(false);
            } else {
                onFailure(msg);
            }
        }
    }
}
