/*
 * Signs a user in with a phone number and an SMS code. The get-code button posts the number to
 * getSmsCode, and the login button posts the number, the code, the JPush registration id and a
 * platform value to login. On success LoginCallback stores the login token, user id, doctor id and
 * parsed UserInfo, starts a request for the account's babies and then opens the main screen.
 * BabiesCallback later stores that list, a comma-joined id string and, when no current baby is
 * set, the first baby's id. Umeng analytics is told of each resume and pause.
 */
package com.wx.one.activity.launcher;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.wx.one.MainActivity;
import com.wx.one.MyApp;
import com.wx.one.R;
import com.wx.one.base.BaseActivity;
import com.wx.one.bean.BabyInfo;
import com.wx.one.bean.UserInfo;
import com.wx.one.callback.HttpCallback;
import com.wx.one.util.AccountUtils;
import com.wx.one.util.ApiUrls;
import com.wx.one.util.BabyInfoManager;
import com.wx.one.util.CommonUtils;
import com.wx.one.util.DialogUtil;
import com.wx.one.util.HttpUtil;
import com.wx.one.util.JsonParser;
import com.wx.one.util.PrefUtil;
import com.wx.one.util.UserInfoManager;
import com.wx.one.widget.ClearEditText;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class NewLoginActivity extends BaseActivity implements View.OnClickListener {




    private ClearEditText telnumInput;
    private ClearEditText verificationInput;
    private TextView getCodeView;
    private TextView loginView;
    private ImageView backView;
    private String phoneNum;
    private String verifyCode;


    /**
     * Static reference assigned in onCreate to the most recently created login screen.
     */
    public static NewLoginActivity instance = null;
    /**
     * Built once in initViews and shared by the SMS request and the login request.
     */
    private Dialog loadingDialog;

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
        setContentView(R.layout.activity_login_new);
        setSwipeEnabled(false);
        instance = this;
        initViews();
    }

    private void initViews() {
        telnumInput = (ClearEditText) getView(R.id.et_account_telnum);
        verificationInput = (ClearEditText) getView(R.id.et_account_verification);
        getCodeView = (TextView) getView(R.id.tv_get_verification);
        loginView = (TextView) getView(R.id.tv_account_login);
        backView = (ImageView) getView(R.id.al_iv_back);
        loadingDialog = DialogUtil.createLoadingDialog(this);
        bindListeners();
    }

    private void bindListeners() {
        getCodeView.setOnClickListener(this);
        loginView.setOnClickListener(this);
        backView.setOnClickListener(this);
    }







    @Override
    public void onClick(View v) {
        // The phone number is read on every click, including back, so sendSmsCode, login and
        // onLoginSuccess all use the text shown at the latest tap.
        phoneNum = telnumInput.getText().toString();
        switch (v.getId()) {
            case R.id.al_iv_back:
                finish();
                break;
            case R.id.tv_get_verification:
                sendSmsCode(phoneNum);
                break;
            case R.id.tv_account_login:
                verifyCode = verificationInput.getText().toString();
                login(phoneNum, verifyCode);
                break;
        }
    }

    /**
     * Only emptiness is checked; the number's format is left to the server. The request sends
     * utype as 1.
     */
    private void sendSmsCode(String phoneNum) {
        if (TextUtils.isEmpty(phoneNum)) {
            CommonUtils.showToast(R.string.login_text15);
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("phonenum", phoneNum);
        params.put("utype", 1);
        String url = ApiUrls.URL_LOGIN + "getSmsCode";
        HttpUtil.postWithDialog(url, params, createSmsCallback(), loadingDialog);
    }

    private HttpCallback createSmsCallback() {
        return new SmsCodeCallback(this);
    }

    /**
     * 登录操作
     */
    private void login(String phoneNum, String verifyCode) {
        // Either empty field stops the request with one shared toast.
        if (TextUtils.isEmpty(phoneNum) || TextUtils.isEmpty(verifyCode)) {
            CommonUtils.showToast(R.string.login_text16);
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("phonenum", phoneNum);
        params.put("smscode", verifyCode);
        params.put("Pushtoken", JPushInterface.getRegistrationID(MyApp.getContext()));
        params.put("platform", 1);
        String url = ApiUrls.URL_LOGIN + "login";
        HttpUtil.postWithDialog(url, params, createLoginCallback(), loadingDialog);
    }

    private HttpCallback createLoginCallback() {
        return new LoginCallback(this);
    }

    /**
     * Called by LoginCallback after the account data is stored. The saved phone number is the
     * phoneNum field from the latest tap, not a value from the server's reply.
     */
    final void onLoginSuccess() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        PrefUtil.putBoolean("is_login", true); // 是否登录
        AccountUtils.savePhoneNum(phoneNum);
        finish();
    }

    public void selectEnviroment(View v) {
    }

    /**
     * The request carries no parameters of its own and is started just after the token and ids are
     * stored.
     */
    private void loadBabies() {
        HashMap<String, Object> params = new HashMap<>();
        String url = ApiUrls.URL_BABY + "userAllBabies";
        HttpUtil.post(url, params, createBabiesCallback());
    }

    private HttpCallback createBabiesCallback() {
        return new BabiesCallback(this);
    }

    /** The code was sent: shows the server's message. */
    static class SmsCodeCallback extends HttpCallback {
        SmsCodeCallback(NewLoginActivity activity) {
            super(activity);
        }

        @Override
        public void callbackResult(Object object, boolean result, String msg, int responseCode) {
            if (result) {
                CommonUtils.showToast(msg);
            } else {
                onFailure(msg);
            }
        }
    }

    /** Logged in: keeps the session token, ids and user info, asks for the babies, opens the main screen. */
    static class LoginCallback extends HttpCallback {
        private final NewLoginActivity activity;

        LoginCallback(NewLoginActivity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        public void callbackResult(Object object, boolean result, String msg, int responseCode) {
            // A failed call or a non-object body goes to onFailure; nothing is stored and the
            // screen stays open.
            if (!result || !(object instanceof JSONObject)) {
                onFailure(msg);
                return;
            }
            JSONObject user = (JSONObject) object;
            // Token and ids are stored before the babies request starts and before the main screen
            // opens.
            AccountUtils.setLoginToken(user.optString("logintoken"));
            AccountUtils.setUserId(user.optString("userid"));
            // doctorid is read as an int; optInt gives 0 when it is missing or not a number.
            AccountUtils.setDocId(user.optInt("doctorid"));
            UserInfoManager.setUserInfo(JsonParser.parseObject(user.toString(), UserInfo.class));
            activity.loadBabies();
            activity.onLoginSuccess();
        }
    }

    /** The account's babies: stored, the first becoming the current baby when none is chosen. */
    static class BabiesCallback extends HttpCallback {
        BabiesCallback(NewLoginActivity activity) {
            super(activity);
        }

        /**
         * Unlike the other callbacks, this one overrides onSuccess and parses the raw body itself,
         * taking the list under "data".
         */
        @Override
        public void onSuccess(String result) {
            List<BabyInfo> babies = JsonParser.parseList(JsonParser.getValue(result, "data"), BabyInfo.class);
            BabyInfoManager.saveBabyList(babies);
            // Ids are joined with a trailing comma: babies 12 and 15 give "12,15,", and an empty
            // list stores an empty string.
            StringBuilder ids = new StringBuilder();
            for (BabyInfo b : babies) {
                ids.append(b.getBabyid()).append(',');
            }
            AccountUtils.setBabyIds(ids.toString());
            // A current baby id of zero or below counts as none chosen; an id already set is kept
            // even if the new list doesn't contain it.
            if (!babies.isEmpty() && AccountUtils.getCurrentBabyId() <= 0) {
                AccountUtils.setCurrentBabyId(babies.get(0).getBabyid());
            }
        }
    }
}
