/*
 * Lets the logged-in user edit their alias. The field starts with the alias from UserInfoManager,
 * and the title bar's right text acts as a save button. A non-empty value is posted to
 * updateRemarkName together with the user id. On success the callback shows the server's message,
 * asks DataManager to fetch the user's info again with a listener that does nothing, and closes
 * the screen without waiting for that fetch.
 */
package com.wx.one.activity.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.wx.one.R;
import com.wx.one.base.BaseActivity;
import com.wx.one.bean.DataManager;
import com.wx.one.bean.UserInfo;
import com.wx.one.callback.HttpCallback;
import com.wx.one.callback.UserInfoCallback;
import com.wx.one.util.ApiUrls;
import com.wx.one.util.CommonUtils;
import com.wx.one.util.HttpUtil;
import com.wx.one.util.UserInfoManager;
import com.wx.one.widget.ClearEditText;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改用户备注名
 */
public class ModifyUserAliasActivity extends BaseActivity implements View.OnClickListener {
    private View rootView;
    private ClearEditText aliasEdit;
    //  用户信息
    UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = View.inflate(this, R.layout.activity_modify_user_alias, null);
        setContentView(rootView);
        initViews();
    }

    private void initViews() {
        initTitle();
        title_name.setText(R.string.mine_text78);
        // The right-hand title text is turned into the save action. It is styled and made visible
        // here, because the title bar shows only the name by default.
        title_right_tv.setText(R.string.common_save);
        title_right_tv.setTextColor(getResources().getColor(R.color.m33));
        title_right_tv.setVisibility(View.VISIBLE);
        title_right_tv.setOnClickListener(this);
        aliasEdit = (ClearEditText) getView(rootView, R.id.et_menber_alias);
        // 获取用户信息
        userInfo = UserInfoManager.getUserInfo();
        // Precondition: UserInfoManager must already hold a user. Otherwise getAlias is called on
        // null.
        aliasEdit.setText(userInfo.getAlias());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_right_tv:
                // Only an empty field is rejected. A whitespace-only alias such as "  " passes the
                // check and is sent as is.
                if (TextUtils.isEmpty(aliasEdit.getText().toString())) {
                    CommonUtils.showToast(R.string.mine_text79);
                } else {
                    submitAlias();
                }
                break;

            default:
                break;
        }
    }

    // 修改昵称提交状态
    private void submitAlias() {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userInfo.getUserid());
        params.put("newName", aliasEdit.getText().toString());
        HttpUtil.request(ApiUrls.MEMBER_SERVICE_URL + "updateRemarkName", params, createSubmitCallback());
    }

    private HttpCallback createSubmitCallback() {
        return new SubmitAliasCallback(this);
    }


    /** Saved: the user's info is read again (it holds the alias), and the screen closes. */
    static class SubmitAliasCallback extends HttpCallback {
        private final ModifyUserAliasActivity activity;

        SubmitAliasCallback(ModifyUserAliasActivity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        public void callbackResult(Object object, boolean result, String msg, int responseCode) {
            // On failure the screen stays open with the typed alias, so the user can retry.
            if (!result) {
                onFailure(msg);
                return;
            }
            CommonUtils.showToast(msg);
            // The reply is ignored here. The fetch only refreshes whatever DataManager keeps, so
            // activity.finish below runs before it completes.
            DataManager.getInstance().sendMyinfoRequestToServer(new UserInfoCallback() {
                @Override
                public void onEvent(UserInfo userInfo) {
                }
            });
            activity.finish();
        }
    }
}
