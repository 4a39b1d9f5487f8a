/*
 * Passes the launching intent to the WeChat SDK's handleIntent, which calls back onResp with the
 * payment reply; an intent the SDK cannot handle closes the screen at once.
 */
package com.wx.one.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.wx.one.R;
import com.wx.one.bean.WxpayEvent;
import com.wx.one.util.CommonUtils;

import io.rong.eventbus.EventBus;

/**
 * Where the WeChat app answers a payment: hands the answer on as a WxpayEvent (status = errCode) and
 * closes; a payment not made is told to the user.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() in step with the newest delivery before the SDK reads it.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Any non-zero errCode counts as not paid; the event is posted either way, so subscribers
        // see the exact code.
        if (resp.errCode != 0) {
            CommonUtils.showToast(R.string.pay_not_done);
        }
        EventBus.getDefault().post(new WxpayEvent(resp.errCode));
        finish();
    }
}
