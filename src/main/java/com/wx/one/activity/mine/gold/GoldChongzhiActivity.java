/*
 * Takes a gold amount, asks the wallet service for a charge order, pays it through Alipay and
 * reports the result. Control runs from onClick to the createChargeOrder request, then to
 * ChargeOrderCallback.callbackResult, then to pay on a worker thread, and ends in onPayResult on
 * the main thread. A paid result posts a gold event on the EventBus and closes the screen. A
 * cancelled or failed result leaves the screen open for another try.
 */
package com.wx.one.activity.mine.gold;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.wx.one.R;
import com.wx.one.base.BaseActivity;
import com.wx.one.bean.CommonEvent;
import com.wx.one.bean.FixedValue;
import com.wx.one.callback.HttpCallback;
import com.wx.one.util.ApiUrls;
import com.wx.one.util.CommonUtils;
import com.wx.one.util.DialogUtil;
import com.wx.one.util.HttpUtil;

import io.rong.eventbus.EventBus;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Recharges gold: the server makes a charge order for the amount, Alipay pays it. Only a paid
 * answer changes the balance (the server credits it when Alipay notifies it); the gold screen is
 * then told to reload it.
 */
public class GoldChongzhiActivity extends BaseActivity implements View.OnClickListener {
    private EditText moneyEdit;
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gold_chongzhi);
        initTitle();
        title_name.setText(R.string.gold_charge_title);
        moneyEdit = (EditText) getView(R.id.agc_et_money);
        getView(R.id.agc_tv_pay).setOnClickListener(this);
        loadingDialog = DialogUtil.createLoadingDialog(this);
    }

    @Override
    public void onClick(View v) {
        String amount = moneyEdit.getText().toString().trim();
        // Accepts only digits with at most two decimals and a value above zero. For example,
        // "12.5" passes, while "12.345" and "1." fail the pattern, and "0.00" matches but is
        // rejected as not above zero.
        if (!amount.matches("\\d+(\\.\\d{1,2})?") || Double.parseDouble(amount) <= 0) {
            CommonUtils.showToast(R.string.gold_charge_amount);
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("amount", amount);
        HttpUtil.postWithDialog(ApiUrls.WALLET_BASE + "createChargeOrder", params, new ChargeOrderCallback(this), loadingDialog);
    }

    /** Pays the order with Alipay on a worker thread; the answer comes back on the main thread. */
    final void pay(final String orderInfo) {
        // Made before the thread starts, so the result can be posted back to the main looper,
        // where views and toasts may be touched.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // PayTask.pay blocks until the Alipay flow ends, which is why it runs off the main
                // thread. Passing true asks the SDK to show its own loading indicator.
                final String result = new PayTask(GoldChongzhiActivity.this).pay(orderInfo, true);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        onPayResult(result);
                    }
                });
            }
        }).start();
    }

    /** 9000 is paid; 6001 cancelled; anything else did not go through. */
    final void onPayResult(String result) {
        // The status is found by substring in the raw result string, so any other status, or a
        // missing one, falls to the failure branch.
        if (result.contains("resultStatus={9000}")) {
            CommonUtils.showToast(R.string.gold_charge_paid);
            EventBus.getDefault().post(new CommonEvent(FixedValue.EVENT_BUS_STATUS_GOLD));
            finish();
        } else if (result.contains("resultStatus={6001}")) {
            CommonUtils.showToast(R.string.gold_charge_cancelled);
        } else {
            CommonUtils.showToast(R.string.gold_charge_failed);
        }
    }

    /** The charge order: its order string goes to Alipay. */
    static class ChargeOrderCallback extends HttpCallback {
        /**
         * Holds the activity so the order string can reach pay. Because this is a static nested
         * class, this field is its only link to the activity.
         */
        private final GoldChongzhiActivity activity;

        ChargeOrderCallback(GoldChongzhiActivity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        public void callbackResult(Object object, boolean result, String msg, int responseCode) {
            if (result && object instanceof JSONObject) {
                activity.pay(((JSONObject) object).optString("orderinfo"));
            } else {
                onFailure(msg);
            }
        }
    }
}
