/*
 * Shows one push message, passed in the intent as "JpushMessage". If the message is unread, it is
 * marked read on the server. For signing requests, the user can accept or reject. bindData puts
 * the same title, description and date into both a general layout and a doctor layout, then uses
 * ntype to pick which one is visible, and uses ntype and ishandled to pick the sign-status panel.
 * The ok and cancel buttons post ConfirmSignUser or RejectSignUser with the doctor id taken from
 * the message's extra, the user id and the message id. On success the static callback classes call
 * showHandled, which records the outcome and swaps the pending buttons for the result text.
 */
package com.wx.one.activity.mine;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wx.one.R;
import com.wx.one.activity.NewDoctorDetailActivity;
import com.wx.one.base.BaseActivity;
import com.wx.one.bean.JpushMessage;
import com.wx.one.bean.UserInfo;
import com.wx.one.callback.HttpCallback;
import com.wx.one.util.AccountUtils;
import com.wx.one.util.ApiUrls;
import com.wx.one.util.CommonUtils;
import com.wx.one.util.HttpUtil;
import com.wx.one.util.UserInfoManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 消息详情页面
 */
public class MessageDetailActivity extends BaseActivity implements View.OnClickListener {
    private View rootView;
    private TextView classText;
    private TextView doctorClassText;
    private TextView contentText;
    private TextView timeText;
    private TextView doctorTimeText;
    private TextView cancelButton;
    private TextView okButton;
    private ProgressDialog progressDialog;
    /**
     * Set once in bindData. onClick, confirmSign and rejectSign read it without a null check, so
     * they rely on the intent having carried a message.
     */
    private JpushMessage jpushMessage;
    private UserInfo userInfo;
    private LinearLayout contentLayout;
    private LinearLayout doctorContentLayout;
    private TextView doctorApplyText;
    private LinearLayout signNoSolveLayout;//签署医生-未处理
    private LinearLayout signSolvedLayout;//签约医生-已处理
    private TextView signStatusText;
    private LinearLayout doctorDetailLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = View.inflate(this, R.layout.activity_message_detail, null);
        setContentView(rootView);
        initViews();
        bindData();
        setListeners();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        initTitle();
        title_name.setText(R.string.mine_text24);
        classText = (TextView) getView(R.id.amd_tv_class);
        doctorClassText = (TextView) getView(R.id.amd_tv_class1);
        contentText = (TextView) getView(R.id.amd_tv_content);
        timeText = (TextView) getView(R.id.amd_tv_time);
        doctorTimeText = (TextView) getView(R.id.amd_tv_time1);
        cancelButton = (TextView) getView(R.id.btn_cancel);
        okButton = (TextView) getView(R.id.btn_ok);
        contentLayout = (LinearLayout) getView(R.id.amd_ll_content);
        doctorContentLayout = (LinearLayout) getView(R.id.amd_ll_content1);
        doctorApplyText = (TextView) getView(R.id.tv_doctor_apply);
        signNoSolveLayout = (LinearLayout) getView(R.id.ll_signDoctor_nosolve);
        signSolvedLayout = (LinearLayout) getView(R.id.ll_signdoctor_already_solve);
        doctorDetailLayout = (LinearLayout) getView(R.id.ll_doctor_detail);
        signStatusText = (TextView) getView(R.id.tv_sign_status);
    }

    private void setListeners() {
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        doctorDetailLayout.setOnClickListener(this);
    }


    /**
     * 接收传入的消息，显示数据
     */
    private void bindData() {
        // Read before any click can happen, so confirmSign and rejectSign always find the user id
        // loaded.
        userInfo = UserInfoManager.getUserInfo();
        jpushMessage = (JpushMessage) getIntent().getSerializableExtra("JpushMessage");
        // Putting the constant first means a null read flag simply counts as not unread.
        if (jpushMessage != null && "unread".equals(jpushMessage.getIsread())) {
            markAsRead(jpushMessage.getMid());//针对未读消息进行标记
        }
        if (jpushMessage != null) {
            classText.setText(jpushMessage.getStitle());
            doctorClassText.setText(jpushMessage.getStitle());
            contentText.setText(jpushMessage.getSdes());
            doctorApplyText.setText(jpushMessage.getSdes());
            timeText.setText(jpushMessage.getPushdate());
            doctorTimeText.setText(jpushMessage.getPushdate());
            int ntype = jpushMessage.getNtype();
            // Worked example: ntype 21, 24 or 26 shows the doctor layout, and ntype 5 shows the
            // general one. Types such as 22 or 30 also get the doctor layout, but the switch below
            // hides both sign panels for them.
            if (ntype >= 21) {
                contentLayout.setVisibility(View.GONE);
                doctorContentLayout.setVisibility(View.VISIBLE);
            } else {
                contentLayout.setVisibility(View.VISIBLE);
                doctorContentLayout.setVisibility(View.GONE);
            }
            // Case 21 is the pending signing request. An empty ishandled shows the accept and
            // reject buttons, "pass" shows the result panel with mine_text46, and "reject" shows
            // it with mine_text47. Any other non-empty value leaves the panels as the layout
            // declares them. Types 24 and 26 set the same two status texts, but both panels stay
            // hidden.
            switch (ntype) {
                case 21:
                    String ishandled = jpushMessage.getIshandled();
                    // TextUtils.isEmpty covers both null and "", so the equals calls below never
                    // run on null.
                    if (TextUtils.isEmpty(ishandled)) {
                        signNoSolveLayout.setVisibility(View.VISIBLE);
                        signSolvedLayout.setVisibility(View.GONE);
                    } else if (ishandled.equals("pass")) {
                        signNoSolveLayout.setVisibility(View.GONE);
                        signSolvedLayout.setVisibility(View.VISIBLE);
                        signStatusText.setText(R.string.mine_text46);
                    } else if (ishandled.equals("reject")) {
                        signNoSolveLayout.setVisibility(View.GONE);
                        signSolvedLayout.setVisibility(View.VISIBLE);
                        signStatusText.setText(R.string.mine_text47);
                    }
                    break;
                case 24:
                    signNoSolveLayout.setVisibility(View.GONE);
                    signSolvedLayout.setVisibility(View.GONE);
                    signStatusText.setText(R.string.mine_text46);
                    break;
                case 26:
                    signNoSolveLayout.setVisibility(View.GONE);
                    signSolvedLayout.setVisibility(View.GONE);
                    signStatusText.setText(R.string.mine_text47);
                    break;
                default:
                    signNoSolveLayout.setVisibility(View.GONE);
                    signSolvedLayout.setVisibility(View.GONE);
                    break;
            }
        }
    }

    //把未读消息变成已读状态
    private void markAsRead(int messageId) {
        // Identifies the reader by the doctor id from AccountUtils rather than by the user id used
        // for signing.
        Map<String, Object> params = new HashMap<>();
        params.put("messageid", messageId);
        params.put("docid", AccountUtils.getDocId());
        // No dialog is passed, so marking as read happens without a progress indicator.
        // ReadCallback updates only the local flag, and only on success.
        HttpUtil.request(ApiUrls.DOCTOR_SERVICE_URL + "docReadMessage", params, createReadCallback());
    }

    private HttpCallback createReadCallback() {
        return new ReadCallback(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_doctor_detail://转到医生详情
                Intent intent = new Intent(this, NewDoctorDetailActivity.class);
                intent.putExtra("DoctorId", Integer.valueOf(jpushMessage.getExtra()));//传入从JPush接收的医生id
                startActivity(intent);
                break;
            case R.id.btn_cancel:
                rejectSign();
                break;
            case R.id.btn_ok:
                confirmSign();

                break;
            default:
                break;
        }
    }

    //上传确认签约
    private void confirmSign() {
        Map<String, Object> params = new HashMap<>();
        // The message's extra doubles as the doctor id. The same three parameters go to
        // RejectSignUser, and only the endpoint differs.
        params.put("docid", jpushMessage.getExtra());//医生id
        params.put("userid", userInfo.getUserid());//用户id
        params.put("msgid", jpushMessage.getMid());//消息id
        HttpUtil.request(ApiUrls.DOCTOR_SERVICE_URL + "ConfirmSignUser", params, createConfirmCallback(), progressDialog);
    }

    private HttpCallback createConfirmCallback() {
        return new ConfirmSignCallback(this);
    }

    //上传拒绝签约信息
    private void rejectSign() {
        Map<String, Object> params = new HashMap<>();
        params.put("docid", jpushMessage.getExtra());
        params.put("userid", userInfo.getUserid());
        params.put("msgid", jpushMessage.getMid());
        HttpUtil.request(ApiUrls.DOCTOR_SERVICE_URL + "RejectSignUser", params, createRejectCallback(), progressDialog);
    }

    private HttpCallback createRejectCallback() {
        return new RejectSignCallback(this);
    }

    /** The message was marked read on the server. */
    static class ReadCallback extends HttpCallback {
        private final MessageDetailActivity activity;

        ReadCallback(MessageDetailActivity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        public void callbackResult(Object object, boolean result, String msg, int responseCode) {
            if (result) {
                // Keeps the in-memory message consistent with the server. A failed mark is not
                // reported to the user.
                activity.jpushMessage.setIsread("read");
            }
        }
    }

    /** The signing was accepted: the pending buttons give way to the result. */
    static class ConfirmSignCallback extends HttpCallback {
        private final MessageDetailActivity activity;

        ConfirmSignCallback(MessageDetailActivity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        public void callbackResult(Object object, boolean result, String msg, int responseCode) {
            if (result) {
                activity.showHandled("pass", R.string.mine_text46);
            } else {
                onFailure(msg);
            }
        }
    }

    /** The signing was declined: the pending buttons give way to the result. */
    static class RejectSignCallback extends HttpCallback {
        private final MessageDetailActivity activity;

        RejectSignCallback(MessageDetailActivity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        public void callbackResult(Object object, boolean result, String msg, int responseCode) {
            if (result) {
                activity.showHandled("reject", R.string.mine_text47);
            } else {
                onFailure(msg);
            }
        }
    }

    /**
     * Mirrors what bindData shows for ntype 21 once ishandled is set. It stores the outcome on the
     * message, hides the buttons, shows the result panel, and uses the same string resource for
     * both the status text and the toast.
     */
    final void showHandled(String ishandled, int statusText) {
        jpushMessage.setIshandled(ishandled);
        signNoSolveLayout.setVisibility(View.GONE);
        signSolvedLayout.setVisibility(View.VISIBLE);
        signStatusText.setText(statusText);
        CommonUtils.showToast(statusText);
    }
}
