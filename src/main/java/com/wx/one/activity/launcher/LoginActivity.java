/*
 * Collects a phone number and password, requires both to be at least six characters, and submits a
 * "CheckUser" request through TaskEngine. The username and the MD5 form of the password are
 * written to SPUtils before submission. AsyncLoginTask makes the network call in runInBackground
 * and keeps the response body in its result field. runInUIThread then dismisses the progress
 * dialog and parses that body into a CommonBean; a result of 1 opens MainActivity, records the
 * logged-in flag and closes this screen. The typed number is also forwarded as the "phonenum"
 * extra to the password-retrieval and registration screens.
 */
package com.wx.one.activity.launcher;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.wx.one.MainActivity;
import com.wx.one.R;
import com.wx.one.base.BaseActivity;
import com.wx.one.bean.CommonBean;
import com.wx.one.inter.NetCallBack;
import com.wx.one.util.CommonUtils;
import com.wx.one.util.ConstantValue;
import com.wx.one.util.GsonUtils;
import com.wx.one.util.Logger;
import com.wx.one.util.NetUtils;
import com.wx.one.util.SPUtils;
import com.wx.one.util.UIUtils;
import com.wx.one.util.net.TaskEngine;
import com.wx.one.util.net.UITask;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_username;
    private EditText et_password;

    /**
     * Preference key that loginSuccess sets to true once the server accepts the credentials.
     */
    public static final String IS_LOGIN = "is_login";

    private TextView tv_login;
    private TextView tv_forget;
    private TextView tv_register;

    private ProgressDialog pd;
    /**
     * Assigned in onCreate and read by RegisterActivity.regSuccess, which calls finish on it once
     * registration succeeds.
     */
    public static LoginActivity loginActivity = null;

    /**
     * Request type passed to NetUtils.loadData together with the URL.
     */
    private final String REQ_TYPE = "CheckUser";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        loginActivity = LoginActivity.this;

        initView();
    }

    private void initView() {
        et_username = (EditText) findViewById(R.id.login_et_username);
        et_password = (EditText) findViewById(R.id.login_et_password);

        tv_login = (TextView) findViewById(R.id.login_tv_login);
        tv_forget = (TextView) findViewById(R.id.login_tv_forget);
        tv_register = (TextView) findViewById(R.id.login_tv_register);

        // Created once per screen, shown for each request and dismissed in
        // AsyncLoginTask.runInUIThread.
        pd = UIUtils.getProgressDialog(this, "正在提交，请稍后");

        setListener();
    }

    private void setListener() {
        tv_login.setOnClickListener(this);
        tv_forget.setOnClickListener(this);
        tv_register.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Appending "" turns the Editable into a String. It is read before the switch so the
        // forget and register branches can forward it even when it is shorter than six characters.
        String mUserName = et_username.getText() + "";

        switch (v.getId()) {
            case R.id.login_tv_login:
                String mPassword = et_password.getText() + "";

                // Only length is checked here. For example, "12345" stops with login_text7, while
                // any six-character text goes to the server.
                if (mUserName.length() < 6) {
                    CommonUtils.showT(R.string.login_text7);
                } else if (mPassword.length() < 6) {
                    CommonUtils.showT(R.string.login_text8);
                } else {
                    sendRequestToServer(mUserName, mPassword);
                }
                break;
            case R.id.login_tv_forget:
                Intent intent = new Intent(this, PswdRetrieveActivity.class);
                intent.putExtra("phonenum", mUserName);
                startActivity(intent);
                break;
            case R.id.login_tv_register:
                intent = new Intent(this, RegisterActivity.class);
                intent.putExtra("phonenum",mUserName);
                startActivity(intent);
                break;
        }
    }

    private void sendRequestToServer(String username, String password) {
        // With no network, only a toast is shown: nothing is saved and the dialog is not shown.
        if (!CommonUtils.isNetworkAvailable(getApplicationContext())) {
            CommonUtils.showT(R.string.common_network);
        } else {
            pd.show();
            // Both values are written before the server answers, so they are stored even if the
            // login is then rejected. The password is stored as the value CommonUtils.toMD5
            // returns.
            SPUtils.saveString("phonenum", username);
            SPUtils.saveString("pwd", CommonUtils.toMD5(password));

            String url = ConstantValue.BaseUserURL + "UserCheckAPI.ASPX";

            // The task receives only the URL; the username and password are not passed to it
            // directly.
            TaskEngine.getInstance().submit(new AsyncLoginTask(url));
        }
    }

    private class AsyncLoginTask extends UITask {

        /**
         * Written on the background path and read in runInUIThread. It stays null when onFailure
         * runs or reading the body throws.
         */
        private String result;
        private final String mUrl;

        public AsyncLoginTask(String url) {
            mUrl = url;
        }

        @Override
        public void runInBackground() {

            NetUtils.loadData(REQ_TYPE, mUrl, new NetCallBack() {

                @Override
                public void onSuccess(HttpResponse response) {
                    try {
                        // An exception while reading the body is printed and leaves result null,
                        // which runInUIThread treats as no response.
                        result = EntityUtils.toString(response.getEntity());
                        Logger.i(TAG, "LoginResult:" + result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String msg) {
                    CommonUtils.showT(msg);
                }

            });

        }

        @Override
        public void runInUIThread() {

            pd.dismiss();

            // A null or empty body produces no message at this point; the only failure toast comes
            // from onFailure.
            if (!TextUtils.isEmpty(result)) {
                CommonBean commonBean = GsonUtils.json2bean(result, CommonBean.class);
                if (commonBean == null) {
                    CommonUtils.showT(R.string.common_nullorerror);
                } else {
                    // Only a result of exactly 1 counts as success; any other value shows the
                    // server's message.
                    if (commonBean.getResult() == 1) {
                        loginSuccess();
                    } else {
                        CommonUtils.showT(commonBean.getMessage());
                    }
                }
            }
        }

    }

    private void loginSuccess() {
        // MainActivity is started before this screen finishes, so Back from MainActivity does not
        // return to the login form.
        startActivity(new Intent(this, MainActivity.class));
        SPUtils.saveBoolean(IS_LOGIN, true);
        finish();
    }

}
