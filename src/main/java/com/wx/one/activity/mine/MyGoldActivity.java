/*
 * Shows the account's gold balance and links to the recharge, withdraw and detail screens. The
 * balance is fetched from accountInfo behind a loading dialog when the screen is created. It is
 * fetched again whenever an EventBus CommonEvent with the gold status arrives, which lets other
 * screens trigger a refresh. GoldAccountCallback writes the reply's "gold" field with two
 * decimals, or reports the failure.
 */
package com.wx.one.activity.mine;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.wx.one.R;
import com.wx.one.activity.mine.gold.GoldChongzhiActivity;
import com.wx.one.base.BaseActivity;
import com.wx.one.bean.CommonEvent;
import com.wx.one.bean.FixedValue;
import com.wx.one.callback.HttpCallback;
import com.wx.one.util.ApiUrls;
import com.wx.one.util.DialogUtil;
import com.wx.one.util.HttpUtil;

import io.rong.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我的金币
 */
public class MyGoldActivity extends BaseActivity implements View.OnClickListener {
    // 当前金币余额
    TextView integralText;
    private View chargeLayout;
    private View withdrawLayout;
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mygold);
        // Registered in onCreate and removed in onDestroy, so gold events still arrive while
        // another screen, such as recharge, is in front.
        EventBus.getDefault().register(this);
        initViews();
        loadData();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initViews() {
        initTitle();
        title_name.setText(R.string.my_gold_text0);
        title_right_tv.setText(R.string.my_gold_text3);
        title_right_tv.setVisibility(View.VISIBLE);
        chargeLayout = getView(R.id.am_rl_chongzhi);
        withdrawLayout = getView(R.id.am_rl_tixian);
        integralText = (TextView) getView(R.id.am_tv_integral);
        // Created before loadData runs in onCreate, because the request needs the dialog.
        loadingDialog = DialogUtil.createLoadingDialog(this);
        setListeners();
    }

    private void setListeners() {
        title_right_tv.setOnClickListener(this);
        chargeLayout.setOnClickListener(this);
        withdrawLayout.setOnClickListener(this);
    }

    /**
     * 加载初始化信息
     */
    private void loadData() {
        requestAccountInfo(); // 请求账户信息
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.am_rl_chongzhi: // 充值金币
                startActivity(new Intent(this, GoldChongzhiActivity.class));
                break;
            case R.id.am_rl_tixian: // 提现
                startActivity(new Intent(this, ApplyCashActivity.class));
                break;
            case R.id.title_right_tv: // 明细
                startActivity(new Intent(this, GoldDetailActivity.class));
                break;

            default:
                break;
        }
    }

    // 请求账号信息 
    private void requestAccountInfo() {
        // No parameters are added; the request goes out with an empty map.
        Map<String, Object> params = new HashMap<>();
        HttpUtil.request(ApiUrls.ACCOUNT_SERVICE_URL + "accountInfo", params, createCallback(), loadingDialog);
    }

    private HttpCallback createCallback() {
        return new GoldAccountCallback(this);
    }
    //  接收事件
    public void onEventMainThread(final CommonEvent event) {
        // Only the gold status is handled; any other status is ignored.
        switch (event.getStatus()) {
            // 网络请求账户信息
            case FixedValue.EVENT_BUS_STATUS_GOLD:
                // Each gold event triggers a full fetch, which runs again behind the loading
                // dialog.
                requestAccountInfo();
                break;

            default:
                break;
        }
    }

    /** Shows the balance the server keeps for the account. */
    static class GoldAccountCallback extends HttpCallback {
        private final MyGoldActivity activity;

        GoldAccountCallback(MyGoldActivity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        public void callbackResult(Object object, boolean result, String msg, int responseCode) {
            if (result && object instanceof JSONObject) {
                // optDouble gives NaN when "gold" is missing, which prints as "NaN". With a value
                // of 3.5 the text reads "3.50". String.format follows the default locale, so the
                // decimal separator can be a comma.
                activity.integralText.setText(String.format("%.2f", ((JSONObject) object).optDouble("gold")));
            } else {
                onFailure(msg);
            }
        }
    }
}
