// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (billing). No payment is ever made:
// pay() answers "not paid" (resultStatus 6001, cancelled) unless a test's own call to
// setPaidForTest(true) made it answer paid (9000). A paid answer then does what Alipay's servers do:
// notifies the order's notify_url (form fields out_trade_no, total_fee, trade_status).
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayTask {
    private static volatile boolean paid;

    /**
     * The activity is ignored; the SDK shows its own payment screen over it, which is never opened
     * here.
     */
    public PayTask(Activity activity) {
    }

    /** For tests only: whether pay() answers paid. */
    public static void setPaidForTest(boolean paidForTest) {
        paid = paidForTest;
    }

    public String getVersion() {
        // A fixed text, where the SDK's getVersion gives its own version number.
        return "stand-in";
    }

    /** Like the SDK: blocks, then answers "resultStatus={..};memo={..};result={..}". */
    public String pay(String orderInfo, boolean showPayLoading) {
        // No payment is ever made or shown here: unless setPaidForTest(true) was called, every
        // call answers 6001, the code the SDK gives when the user cancels.
        if (!paid) {
            return "resultStatus={6001};memo={用户中途取消};result={}";
        }
        String notifyUrl = field(orderInfo, "notify_url");
        if (notifyUrl.startsWith("http")) {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(notifyUrl).openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                String form = "out_trade_no=" + URLEncoder.encode(field(orderInfo, "out_trade_no"), "UTF-8")
                        + "&total_fee=" + URLEncoder.encode(field(orderInfo, "total_fee"), "UTF-8")
                        + "&trade_status=TRADE_SUCCESS";
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
                conn.getResponseCode();
                conn.disconnect();
            } catch (Exception e) {
                return "resultStatus={8000};memo={正在处理中};result={}";
            }
        }
        return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
    }

    /** Whether an Alipay account is signed in on this device: never, here. */
    public boolean checkAccountIfExist() {
        return false;
    }

    private static String field(String orderInfo, String name) {
        Matcher m = Pattern.compile("(?:^|&)" + name + "=\"([^\"]*)\"").matcher(orderInfo == null ? "" : orderInfo);
        return m.find() ? m.group(1) : "";
    }
}
