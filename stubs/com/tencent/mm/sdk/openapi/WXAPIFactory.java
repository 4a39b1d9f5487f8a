// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory (billing). No WeChat app
// and no payment here: a payment request is answered as the WeChat app answers, by starting the
// app's <package>.wxapi.WXPayEntryActivity, whose handleIntent then gets errCode -2 (not paid,
// cancelled) unless a test's own call to setPaidForTest(true) made it answer 0 (paid). A paid answer
// first does what WeChat's servers do: tells the stand-in server (host from the system property
// wx.server, else loopback; port 8081, method wxPayNotify) that the prepay order was paid; when that
// fails the answer is -1 (failed).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class WXAPIFactory {
    private static final String ERR_CODE = "_wxapi_baseresp_errcode";
    private static volatile boolean paid;

    private WXAPIFactory() {
    }

    /** For tests only: whether a payment is answered paid. */
    public static void setPaidForTest(boolean paidForTest) {
        paid = paidForTest;
    }

    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                // Only a PayReq is answered. Any other request returns false at once, where the
                // SDK would hand it on to the WeChat app.
                if (!(req instanceof PayReq)) return false;
                final String prepayId = ((PayReq) req).prepayId;
                final boolean paidNow = paid;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final Intent answer = new Intent().setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity")
                                .putExtra(ERR_CODE, paidNow ? notifyPaid(prepayId) : -2).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                context.startActivity(answer);
                            }
                        });
                    }
                }).start();
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(ERR_CODE)) return false;
                BaseResp resp = new BaseResp();
                resp.errCode = intent.getIntExtra(ERR_CODE, -1);
                resp.errStr = resp.errCode == 0 ? "" : resp.errCode == -2 ? "用户取消" : "支付失败";
                handler.onResp(resp);
                return true;
            }
        };
    }

    /** The payment notice for the prepay order: 0 when the server took it, else -1. */
    private static int notifyPaid(String prepayId) {
        try {
            URL url = new URL("http://" + System.getProperty("wx.server", "127.0.0.1") + ":8081/V2/wxPayNotify");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(("prepayid=" + URLEncoder.encode(prepayId, "UTF-8") + "&result_code=SUCCESS").getBytes(StandardCharsets.UTF_8));
            }
            int status = conn.getResponseCode();
            conn.disconnect();
            return status == HttpURLConnection.HTTP_OK ? 0 : -1;
        } catch (Exception e) {
            return -1;
        }
    }
}
