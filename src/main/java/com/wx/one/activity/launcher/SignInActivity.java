/*
 * Shows a five-day sign-in strip and lets the user sign in for today. Setup requests today's
 * state, and SignInInfoCallback stores the "flag" value, colours the strip from the day count and
 * only then binds the confirm button. A tap while the flag is "YES" shows the already-signed
 * toast; any other value posts insertNewSignIn. InsertSignInCallback then sets the flag to "YES",
 * so later taps get that toast without a request.
 */
package com.wx.one.activity.launcher;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wx.one.R;
import com.wx.one.base.BaseActivity;
import com.wx.one.callback.HttpCallback;
import com.wx.one.util.ApiUrls;
import com.wx.one.util.CommonUtils;
import com.wx.one.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 签到页面
 */
public class SignInActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout dayLayout1;
    private RelativeLayout dayLayout2;
    private RelativeLayout dayLayout3;
    private RelativeLayout dayLayout4;
    private RelativeLayout dayLayout5;
    private TextView confirmView;
    /**
     * Null until the info reply arrives. Any value other than "YES", including the empty string
     * optString gives for a missing key, lets the confirm button post a sign-in.
     */
    String signedFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        initViews();
    }

    private void initViews() {
        initTitle();
        title_name.setText(R.string.sign_in_text100);
        dayLayout1 = (RelativeLayout) getView(R.id.rl_signin1);
        dayLayout2 = (RelativeLayout) getView(R.id.rl_signin2);
        dayLayout3 = (RelativeLayout) getView(R.id.rl_signin3);
        dayLayout4 = (RelativeLayout) getView(R.id.rl_signin4);
        dayLayout5 = (RelativeLayout) getView(R.id.rl_signin5);
        confirmView = (TextView) getView(R.id.tv_signin_comfirm);
        // Called last, after every view is found, because its callback changes the day layouts and
        // binds the confirm view.
        loadSignInInfo();
    }

    /**
     * Called from SignInInfoCallback, not from setup, so the confirm button does nothing until
     * today's state is known; a failed info request leaves it unbound.
     */
    final void bindListeners() {
        confirmView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_signin_comfirm:
                if ("YES".equals(signedFlag)) { //已签到
                    CommonUtils.showToast(R.string.sign_in_text13);
                } else { //未签到
                    insertSignIn();
                }
                break;
        }
    }

    private void loadSignInInfo() {
        HashMap<String, Object> params = new HashMap<>();
        String url = ApiUrls.URL_SIGN_IN + "getSignInInformation";
        HttpUtil.post(url, params, createSignInInfoCallback());
    }

    private HttpCallback createSignInInfoCallback() {
        return new SignInInfoCallback(this);
    }

    /**
     * 更新签到背景图片
     */
    final void updateDayBackgrounds(int signedDays) {
        // Layouts before position signedDays get firstday, the one at signedDays gets today and
        // the rest get future. For example, 2 marks days 1 and 2 as firstday, day 3 as today and
        // days 4 and 5 as future. A value outside 0 to 4 matches no case and leaves the
        // backgrounds as the layout set them.
        switch (signedDays) {
            case 0:
                dayLayout1.setBackgroundResource(R.drawable.today);
                dayLayout2.setBackgroundResource(R.drawable.future);
                dayLayout3.setBackgroundResource(R.drawable.future);
                dayLayout4.setBackgroundResource(R.drawable.future);
                dayLayout5.setBackgroundResource(R.drawable.future);

                break;
            case 1:
                dayLayout1.setBackgroundResource(R.drawable.firstday);
                dayLayout2.setBackgroundResource(R.drawable.today);
                dayLayout3.setBackgroundResource(R.drawable.future);
                dayLayout4.setBackgroundResource(R.drawable.future);
                dayLayout5.setBackgroundResource(R.drawable.future);

                break;
            case 2:
                dayLayout1.setBackgroundResource(R.drawable.firstday);
                dayLayout2.setBackgroundResource(R.drawable.firstday);
                dayLayout3.setBackgroundResource(R.drawable.today);
                dayLayout4.setBackgroundResource(R.drawable.future);
                dayLayout5.setBackgroundResource(R.drawable.future);

                break;
            case 3:
                dayLayout1.setBackgroundResource(R.drawable.firstday);
                dayLayout2.setBackgroundResource(R.drawable.firstday);
                dayLayout3.setBackgroundResource(R.drawable.firstday);
                dayLayout4.setBackgroundResource(R.drawable.today);
                dayLayout5.setBackgroundResource(R.drawable.future);

                break;
            case 4:
                dayLayout1.setBackgroundResource(R.drawable.firstday);
                dayLayout2.setBackgroundResource(R.drawable.firstday);
                dayLayout3.setBackgroundResource(R.drawable.firstday);
                dayLayout4.setBackgroundResource(R.drawable.firstday);
                dayLayout5.setBackgroundResource(R.drawable.today);

                break;
        }
    }

    /**
     * Reached only while signedFlag isn't "YES"; the request sends an empty parameter map.
     */
    private void insertSignIn() {
        HashMap<String, Object> params = new HashMap<>();
        String url = ApiUrls.URL_SIGN_IN + "insertNewSignIn";
        HttpUtil.post(url, params, createInsertCallback());
    }

    private HttpCallback createInsertCallback() {
        return new InsertSignInCallback(this);
    }

    /**
     * Today's state: data {"flag": "YES" when signed in today, "count": days signed in a row up to
     * yesterday}. Marks the five-day strip (the count within its round), then lets the confirm button
     * work.
     */
    static class SignInInfoCallback extends HttpCallback {
        private final SignInActivity activity;

        SignInInfoCallback(SignInActivity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        public void callbackResult(Object object, boolean result, String msg, int responseCode) {
            if (result && object instanceof JSONObject) {
                JSONObject info = (JSONObject) object;
                activity.signedFlag = info.optString("flag");
                // The count is folded into the strip with % 5: a count of 7 gives 2, so days 1 and
                // 2 show as done and day 3 as today, while a count of 5 gives 0 and starts a fresh
                // round.
                activity.updateDayBackgrounds(info.optInt("count") % 5);
                activity.bindListeners();
            } else {
                onFailure(msg);
            }
        }
    }

    /** Signed in: shows the server's message; a further tap gets the "already signed in" answer. */
    static class InsertSignInCallback extends HttpCallback {
        private final SignInActivity activity;

        InsertSignInCallback(SignInActivity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        public void callbackResult(Object object, boolean result, String msg, int responseCode) {
            if (result) {
                // Set locally only when the reply succeeds, so the next tap is answered without a
                // request; the strip's backgrounds are not redrawn here.
                activity.signedFlag = "YES";
                CommonUtils.showToast(msg);
            } else {
                onFailure(msg);
            }
        }
    }
}
