/*
 * Settings screen with rows for changing the password, checking for a new version, the about page
 * and logging out. A version check is guarded by canUpdate and sent to the update service.
 * UpdateCallback answers it with an UpdateDialog, a toast or the failure handling. Logging out
 * needs confirmation in a dialog that back or outside taps cannot close; it then posts an empty
 * LoginEvent on the event bus and closes this screen.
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
import com.wx.one.activity.other.CommonActivity;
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

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private View updatePswView;
    private TextView updateView;
    private RelativeLayout updateLayout;
    private View aboutView;
    private TextView exitView;

    private View rootView;
    /**
     * Keeps the dialog built for the latest update answer; each new answer replaces it.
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
        rootView = View.inflate(this, R.layout.activity_setting, null);
        setContentView(rootView);
        initViews();
    }

    protected void initViews() {
        initTitle();
        title_name.setText(R.string.mine_text30);
        updatePswView = getView(rootView, R.id.frag_mine_tv_update_psw);
        updateView = (TextView) getView(rootView, R.id.frag_mine_tv_update);
        updateLayout = (RelativeLayout) getView(rootView, R.id.frag_mine_rl_update);
        aboutView = getView(rootView, R.id.frag_mine_tv_about);
        exitView = (TextView) getView(rootView, R.id.my_info_tv_exit);
        // Appends the installed version name in full-width brackets; a name "2.1" gives the label
        // followed by "（2.1）".
        updateView.setText(String.format("%s（%s）", getString(R.string.mine_text43), AppVersion.getVersionName()));
        setListeners();
    }

    private void setListeners() {
        updatePswView.setOnClickListener(this);
        updateView.setOnClickListener(this);
        updateLayout.setOnClickListener(this);
        aboutView.setOnClickListener(this);
        exitView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frag_mine_tv_update_psw:
                Intent intent = new Intent(SettingActivity.this, CommonActivity.class);
                // The password page opens inside CommonActivity, which picks the page from this
                // extra.
                intent.putExtra(CommonActivity.EXTRA_FRAGMENT_NAME, CommonActivity.PAGE_UPDATE_PSW);
                startActivity(intent);
                break;
            // The row and its text view both start the same check, and the flag lets only one
            // check run at a time.
            case R.id.frag_mine_rl_update: // 检查版本更新
            case R.id.frag_mine_tv_update:
                if (canUpdate) {
                    canUpdate = false;
                    // The flag is cleared before sending; only UpdateCallback sets it back.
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
        }
    }

    final void logout() {
        // Announces the logout as a LoginEvent carrying an empty string on the shared event bus,
        // then closes this screen; nothing else is cleared here.
        EventBus.getDefault().post(new LoginEvent(""));
        finish();
    }

    private void checkUpdate() {
        HashMap<String, Object> map = new HashMap<>();
        // Sends the stored phone number, the value 2 as vertype and the installed version code as
        // vercode.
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
        private final SettingActivity activity;

        UpdateCallback(SettingActivity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        public void callbackResult(Object object, boolean result, String msg, int responseCode) {
            // Reset before branching, so the next tap works after any answer, success or failure.
            activity.canUpdate = true;
            // A JSON object payload is turned back into text and parsed into UpdateInfo for the
            // dialog.
            if (result && object instanceof JSONObject) {
                activity.showUpdateDialog(JsonParser.parseObject(object.toString(), UpdateInfo.class));
            } else if (result) {
                // A successful answer without an object only shows the server's message.
                CommonUtils.showToast(msg);
            } else {
                // result false passes the message to the base class's failure handling.
                onFailure(msg);
            }
        }
    }

    static class LogoutConfirmListener implements DialogInterface.OnClickListener {
        private final SettingActivity activity;

        LogoutConfirmListener(SettingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Dismiss first, then log out, which also finishes the activity.
            dialog.dismiss();
            activity.logout();
        }
    }

    static class LogoutCancelListener implements DialogInterface.OnClickListener {
        LogoutCancelListener(SettingActivity activity) {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Cancelling keeps the user logged in and on this screen.
            dialog.dismiss();
        }
    }
}
