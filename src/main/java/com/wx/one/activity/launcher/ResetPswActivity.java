/*
 * Sets a new password for the phone number handed in through the starting Intent's "phonenum"
 * extra. The submit button compares the two entered passwords. Only when they are equal is the
 * second one passed through CommonUtils.encodePassword and posted with the number to
 * ModiUserPWDNew under a progress dialog. ResetPswCallback closes the screen on success and passes
 * the message to onFailure otherwise.
 */
package com.wx.one.activity.launcher;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.wx.one.R;
import com.wx.one.base.BaseActivity;
import com.wx.one.callback.HttpCallback;
import com.wx.one.util.ApiUrls;
import com.wx.one.util.CommonUtils;
import com.wx.one.util.DialogUtil;
import com.wx.one.util.HttpUtil;

import java.util.HashMap;

/**
 * 重置密码页面
 */
public class ResetPswActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ResetPswUI";
    private EditText newPwdInput;
    private EditText renewPwdInput;
    private TextView submitView;
    /**
     * Read once in onCreate after initViews; getStringExtra gives null when the extra is absent,
     * and that value is put into the request as it stands.
     */
    private String phoneNum;
    private ProgressDialog progressDialog;

    @Override
    public void onResume() {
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
        setContentView(R.layout.activity_resetpsw);

        initViews();
        loadPhoneNum();
    }

    /**
     * 获取手机号码
     */
    private void loadPhoneNum() {
        phoneNum = getIntent().getStringExtra("phonenum");
    }

    protected void initViews() {
        title_back = (ImageView) findViewById(R.id.title_back);
        title_name = (TextView) findViewById(R.id.title_name);
        newPwdInput = (EditText) findViewById(R.id.reset_et_newpwd);
        renewPwdInput = (EditText) findViewById(R.id.reset_et_renewpwd);
        submitView = (TextView) findViewById(R.id.reset_tv_submit);

        title_name.setText(R.string.forget_pwd_text6);
        submitView.setOnClickListener(this);
        // The progress dialog is built once with its message and reused by each submit.
        progressDialog = DialogUtil.createProgressDialog(this, getString(R.string.forget_pwd_text7));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                DialogUtil.finishActivity(this);
                break;
            case R.id.reset_tv_submit:
                if (passwordsMatch()) { //两次密码相同 提交重置密码
                    submitNewPassword();
                } else { //两次密码不同
                    CommonUtils.showToastText(getString(R.string.forget_pwd_text8));
                }
                break;
        }
    }

    /**
     * 判断两次输入的密码是否相同
     */
    private boolean passwordsMatch() {
        // The comparison is exact and case-sensitive, with no trimming; two empty fields count as
        // a match.
        String newPwd = newPwdInput.getText() + "";
        String renewPwd = renewPwdInput.getText() + "";
        return newPwd.equals(renewPwd);
    }

    /**
     * 提交新的密码
     */
    private void submitNewPassword() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("phonenum", phoneNum);
        // The confirmation field is the one sent; after passwordsMatch it holds the same text as
        // the first field.
        String pwd = renewPwdInput.getText() + "";
        pwd = CommonUtils.encodePassword(pwd);
        params.put("newpassword", pwd);
        String url = ApiUrls.URL_USER + "ModiUserPWDNew";
        HttpUtil.postWithDialog(url, params, createResetCallback(), progressDialog);
    }

    private HttpCallback createResetCallback() {
        return new ResetPswCallback(this);
    }

    /** The password was changed: shows the server's message and closes the screen. */
    static class ResetPswCallback extends HttpCallback {
        private final ResetPswActivity activity;

        ResetPswCallback(ResetPswActivity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        public void callbackResult(Object object, boolean result, String msg, int responseCode) {
            if (result) {
                CommonUtils.showToast(msg);
                activity.finish();
            } else {
                onFailure(msg);
            }
        }
    }
}
