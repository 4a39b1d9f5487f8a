/*
 * Settings screen with rows for a user survey, feedback, the about page, a version check and
 * logout. The version check is guarded by canUpdate: a tap clears it, checkUpdate posts the
 * request, and UpdateCallback resets it before showing an UpdateDialog, a toast or the failure
 * handling. Logout asks in a non-cancelable dialog, and on confirm posts an empty LoginEvent on
 * the event bus and finishes. Unlike SettingActivity, it has no password row and no version label.
 */
package com.wx.one.activity.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wx.one.R;
import com.wx.one.base.BaseActivity;
import com.wx.one.bean.LoginEvent;
import com.wx.one.bean.UpdateInfo;
import com.wx.one.callback.HttpCallback;
import com.wx.one.util.ApiUrls;
import com.wx.one.util.AppVersion;
import com.wx.one.util.CommonUtils;
import com.wx.one.util.HttpUtil;
import com.wx.one.util.JsonParser;
import com.wx.one.util.PrefUtil;
import com.wx.one.util.UpdateDialog;

import io.rong.eventbus.EventBus;

import java.util.HashMap;

import org.json.JSONObject;

public class SettingActivity_new extends BaseActivity implements View.OnClickListener {
    private RelativeLayout surveyLayout, aboutLayout, feedbackLayout, updateLayout;
    private TextView titleView, exitView;
    private View rootView;
    /**
     * Holds the dialog from the latest update answer; each answer replaces it.
     */
    private UpdateDialog updateDialog;
    /**
     * A tap clears the flag while a check runs, and the check's callback sets it back when the answer
     * comes, so taps during a check do nothing.
     */
    boolean canUpdate = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = View.inflate(this, R.layout.activity_setting_new, null);
        setContentView(rootView);
        initViews();
    }

    protected void initViews() {
        initTitle();
        title_name.setText(R.string.mine_text30);
        surveyLayout = (RelativeLayout) getView(rootView, R.id.rl_user_survey);
        aboutLayout = (RelativeLayout) getView(rootView, R.id.frag_mine_tv_about);
        feedbackLayout = (RelativeLayout) getView(rootView, R.id.rl_opinion_feedback);
        updateLayout = (RelativeLayout) getView(rootView, R.id.frag_mine_rl_update);
        exitView = (TextView) getView(rootView, R.id.my_info_tv_exit);
        setListeners();
    }

    private void setListeners() {
        surveyLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        updateLayout.setOnClickListener(this);
        exitView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the update row starts a check here; repeated taps are ignored until the answer
            // arrives.
            case R.id.frag_mine_rl_update:
                if (canUpdate) {
                    canUpdate = false;
                    checkUpdate();
                }
                break;
            case R.id.frag_mine_tv_about: // 关于我们
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.my_info_tv_exit: // 退出登录
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.mine_text44))
                        .setMessage(getString(R.string.mine_text45))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.button_ok),
                                new LogoutConfirmListener(this))
                        .setNegativeButton(getString(R.string.button_cancel),
                                new LogoutCancelListener(this)).show();
                break;
            case R.id.rl_user_survey:
                // Survey and feedback each open their own screen; UserServeyActivity finishes
                // itself after a successful submit.
                startActivity(new Intent(this, UserServeyActivity.class));
                break;
            case R.id.rl_opinion_feedback:
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
        }
    }

    final void logout() {
        // Posts a LoginEvent carrying an empty string on the event bus, then closes this screen;
        // nothing else is cleared here.
        EventBus.getDefault().post(new LoginEvent(""));
        finish();
    }

    private void checkUpdate() {
        HashMap<String, Object> map = new HashMap<>();
        // Request body: the stored phone number, vertype 2 and the installed version code.
        map.put("phonenum", PrefUtil.getString("phonenum"));
        map.put("vertype", 2);
        map.put("vercode", AppVersion.getVersionCode());
        HttpUtil.post(ApiUrls.UPDATE_URL + "GetUPInfo", map, createUpdateCallback());
    }

    private HttpCallback createUpdateCallback() {
        return new UpdateCallback(this);
    }

    final void showUpdateDialog(UpdateInfo info) {
        updateDialog = new UpdateDialog(this, info, true);
        updateDialog.show();
    }

    /** The update check's answer: a newer version opens the update dialog, else the server's word is shown. */
    static class UpdateCallback extends HttpCallback {
        private final SettingActivity_new activity;

        UpdateCallback(SettingActivity_new activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        public void callbackResult(Object object, boolean result, String msg, int responseCode) {
            // Set back first, so a failed or empty answer still lets the user try again.
            activity.canUpdate = true;
            if (result && object instanceof JSONObject) {
                // A JSON object payload is serialised again and parsed into UpdateInfo for the
                // dialog.
                activity.showUpdateDialog(JsonParser.parseObject(object.toString(), UpdateInfo.class));
            } else if (result) {
                CommonUtils.showToast(msg);
            } else {
                // result false hands the message to the base class's failure path.
                onFailure(msg);
            }
        }
    }

    static class LogoutConfirmListener implements DialogInterface.OnClickListener {
        private final SettingActivity_new activity;

        LogoutConfirmListener(SettingActivity_new activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Dismiss, then log out, which finishes the activity.
            dialog.dismiss();
            activity.logout();
        }
    }

    static class LogoutCancelListener implements DialogInterface.OnClickListener {
        LogoutCancelListener(SettingActivity_new activity) {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only closes the dialog; the activity reference is not kept.
            dialog.dismiss();
        }
    }
}
