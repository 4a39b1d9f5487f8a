/*
 * Pays for a service order by one of three methods chosen on screen: Alipay, WeChat Pay, or the
 * account's service balance. The order arrives as a serialized ServiceInfo extra and is shown when
 * the screen is created. Alipay orders are built and signed here, run on a worker thread, and
 * reported back through a main-thread handler. WeChat payments first get a prepay order from the
 * server and hand it to the WeChat app, whose outcome comes back as a WxpayEvent, while balance
 * payments are a single server call. Every path that reports success reloads the order, and only
 * that reload decides whether the screen reports the payment and closes.
 */
package com.wx.one.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.wx.one.R;
import com.wx.one.alipay.AlipaySigner;
import com.wx.one.base.BaseActivity;
import com.wx.one.bean.ServiceInfo;
import com.wx.one.bean.WxpayEvent;
import com.wx.one.callback.HttpCallback;
import com.wx.one.util.AccountUtils;
import com.wx.one.util.ApiUrls;
import com.wx.one.util.CommonUtils;
import com.wx.one.util.DialogUtil;
import com.wx.one.util.HttpUtil;

import io.rong.eventbus.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

public class PayV2Activity extends BaseActivity implements View.OnClickListener {
    /**
     * paymentType uses 1 for Alipay, 2 for WeChat and 3 for the service balance (a bare literal
     * with no constant); it stays 0 until a row is tapped.
     */
    private static final int ALIPAY_TYPE = 1;
    private static final int WEIXIN_TYPE = 2;
    private View contentView;
    private ServiceInfo serviceInfo;
    private TextView doctorNameText, serviceNameText, servicePriceText, payButton;
    private RelativeLayout weixinLayout, aliLayout, wxLayout;
    private ImageView weixinCheck, aliCheck, wxCheck;
    private int paymentType;
    /**
     * UnifiedOrderCallback fills this just before sendWxPayRequest sends it.
     */
    PayReq payReq;
    final IWXAPI wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
    /**
     * Receives results from the Alipay worker threads and runs them on the main thread.
     */
    final Handler messageHandler = new PayMessageHandler(this);
    private Dialog loadingDialog;

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = View.inflate(this, R.layout.activity_pay_service, null);
        setContentView(contentView);
        EventBus.getDefault().register(this);
        wxApi.registerApp("YOUR_WX_APP_ID");
        payReq = new PayReq();
        initViews();
        fillServiceInfo();
    }
    private void initViews() {
        initTitle();
        title_name.setText(R.string.service_text10);
        doctorNameText = getView(contentView, R.id.aps_tv_doctorname);
        serviceNameText = getView(contentView, R.id.aps_tv_servicename);
        servicePriceText = getView(contentView, R.id.aps_tv_serviceprice);
        weixinLayout = getView(contentView, R.id.aps_rl_weixin);
        aliLayout = getView(contentView, R.id.aps_rl_ali);
        wxLayout = getView(contentView, R.id.aps_rl_wx);
        weixinCheck = getView(contentView, R.id.aps_iv_select_weixin);
        aliCheck = getView(contentView, R.id.aps_iv_select_ali);
        wxCheck = getView(contentView, R.id.aps_iv_select_wx);
        payButton = getView(contentView, R.id.aps_tv_pay);
        loadingDialog = DialogUtil.createLoadingDialog(this);
        bindListeners();

    }
    private void bindListeners() {
        weixinLayout.setOnClickListener(this);
        aliLayout.setOnClickListener(this);
        payButton.setOnClickListener(this);
        wxLayout.setOnClickListener(this);
    }
    private void fillServiceInfo() {
        // When the extra is missing this is null, and the three labels keep their inflated text.
        serviceInfo = (ServiceInfo) getIntent().getSerializableExtra("ServiceInfo");
        if (serviceInfo != null) {
            doctorNameText.setText(serviceInfo.getDocname());
            serviceNameText.setText(serviceInfo.getServicename());
            // The price shows with a yuan sign and Java's default double text, so 12.5 shows as
            // ￥12.5.
            servicePriceText.setText("￥" + serviceInfo.getPrice());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Each payment row sets paymentType and shows only its own check mark.
            case R.id.aps_rl_weixin:
                paymentType = WEIXIN_TYPE;
                weixinCheck.setVisibility(View.VISIBLE);
                aliCheck.setVisibility(View.INVISIBLE);
                wxCheck.setVisibility(View.INVISIBLE);
                break;
            case R.id.aps_rl_ali:
                paymentType = 1;
                aliCheck.setVisibility(View.VISIBLE);
                weixinCheck.setVisibility(View.INVISIBLE);
                wxCheck.setVisibility(View.INVISIBLE);
                break;
            case R.id.aps_rl_wx:
                paymentType = 3;
                wxCheck.setVisibility(View.VISIBLE);
                weixinCheck.setVisibility(View.INVISIBLE);
                aliCheck.setVisibility(View.INVISIBLE);
                break;
            case R.id.aps_tv_pay:
                // With no row chosen, paymentType is 0 and none of the branches below run.
                double servicePrice = serviceInfo.getPrice();
                if (paymentType == ALIPAY_TYPE) {
                    // Alipay is never sent less than 0.01: a price of 0 or less goes out as
                    // "0.01". Other prices go as their double text, so 30.0 is sent as "30.0", and
                    // the order's yycode serves as the trade number.
                    servicePrice = servicePrice <= 0 ? 0.01 : servicePrice;
                    pay(serviceInfo.getServicename(), getString(R.string.service_text61), "" + servicePrice, "" + serviceInfo.getYycode(), serviceInfo.getPaybackaddress());
                } else if (paymentType == WEIXIN_TYPE) {
                    payByWeixin();
                } else if(paymentType == 3){
                    payByServiceBalance();
                }
                break;
        }
    }

    /**
     * Registers the app again before each send; payReq must already hold the server's prepay
     * fields.
     */
    final void sendWxPayRequest() {
        wxApi.registerApp("YOUR_WX_APP_ID");
        wxApi.sendReq(payReq);
    }

    /**
     * Only status 0 leads to checking the order with the server; any other status is ignored here.
     */
    public void onEventMainThread(WxpayEvent event) {
        if (event.getStatus() == 0) {
            loadServiceOnInfo();
        }
    }

    private void payByWeixin() {
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("Phonenum", AccountUtils.getPhoneNumber());
        paramMap.put("babyid", serviceInfo.getBabyid());
        paramMap.put("serviceonid", serviceInfo.getId());
        // WeChat amounts are in whole fen: 12.5 × 100 gives 1250. Rounding absorbs floating-point
        // error, so 0.1 × 100 = 10.000000000000002 is sent as 10.
        paramMap.put("total_fee", (int) Math.round(serviceInfo.getPrice() * 100));
        paramMap.put("body", serviceInfo.getServicename());
        paramMap.put("out_trade_no", serviceInfo.getYycode());

        String url = ApiUrls.WXPAY_BASE + "AppPayUnifiedOrder";

        HttpUtil.request(url, paramMap, unifiedOrderCallback(), loadingDialog);
    }

    private HttpCallback unifiedOrderCallback() {
        return new UnifiedOrderCallback(this);
    }

    private void payByServiceBalance() {
        // Only the balance path checks the network here, and it shows the loading dialog itself
        // before sending.
        if (!CommonUtils.isNetworkAvailable(getApplicationContext())) {
            CommonUtils.showToast(R.string.common_network);
            return;
        }
        loadingDialog.show();
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("Phonenum", AccountUtils.getPhoneNumber());
        paramMap.put("babyid", serviceInfo.getBabyid());
        paramMap.put("serviceonid", serviceInfo.getId());
        paramMap.put("payamt", serviceInfo.getPrice());
        // This is always 3, since this method is reached only when paymentType is 3.
        paramMap.put("payment", paymentType);

        String url = ApiUrls.SERVICE_BASE + "ServicePayment";

        HttpUtil.request(url, paramMap, servicePaymentCallback(), loadingDialog);
    }

    private HttpCallback servicePaymentCallback() {
        return new ServicePaymentCallback(this);
    }
    /**
     * The common last step for all three methods: ServiceInfoCallback decides from the server's
     * copy of the order whether payment went through.
     */
    final void loadServiceOnInfo() {
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("serviceonid", serviceInfo.getId());

        String url = ApiUrls.SERVICE_BASE + "GetServiceOnInfo";

        HttpUtil.request(url, paramMap, serviceInfoCallback(), loadingDialog);
    }

    private HttpCallback serviceInfoCallback() {
        return new ServiceInfoCallback(this);
    }

    /**
     * call alipay sdk pay. 调用SDK支付
     */
    public void pay(String serviceName, String serviceDesc, String servicePrice, String outTradeNo, String notifyUrl) {
        // 订单
        String orderInfo = buildOrderInfo(serviceName, serviceDesc,
                servicePrice, outTradeNo, notifyUrl);

        // 对订单做RSA 签名
        String sign = signOrder(orderInfo);
        // Only the signature is URL-encoded, and the order text stays as built. UTF-8 is always
        // supported in Java, so the catch block would only leave the signature unencoded.
        try {
            // 仅需对sign 做URL编码
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // 完整的符合支付宝参数规范的订单信息
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
                + getSignType();
        // PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread, and its
        // result comes back through messageHandler.
        AlipayPayTask payTask = new AlipayPayTask(this, payInfo);
        Thread payThread = new Thread(payTask);
        payThread.start();
    }

    /**
     * Checks on a worker thread whether an Alipay account exists on the device; the answer arrives
     * as an MSG_ALIPAY_ACCOUNT message.
     */
    public void check(View v) {
        AlipayAuthTask authTask = new AlipayAuthTask(this);
        Thread authThread = new Thread(authTask);
        authThread.start();
    }

    public void showAlipayVersion(){
        PayTask payTask = new PayTask(this);
        Toast.makeText(this, payTask.getVersion(), Toast.LENGTH_SHORT).show();
    }

    /**
     * create the order info. 创建订单信息
     */
    public String buildOrderInfo(String serviceName, String serviceDesc,
                                 String servicePrice, String outTradeNo, String notifyUrl) {
        // Builds key="value" pairs joined by & in a fixed order; signOrder signs exactly this
        // text, so pay appends the signature without changing it.
        StringBuilder sb = new StringBuilder();
        //签约合作者身份ID
        sb.append("partner=\"").append("YOUR_ALIPAY_PARTNER_ID").append("\"");
        //签约卖家支付宝账号
        sb.append("&seller_id=\"").append("YOUR_ALIPAY_PARTNER_ID").append("\"");
        //商户网站唯一订单号
        sb.append("&out_trade_no=\"").append(outTradeNo).append("\"");
        //商品名称
        sb.append("&subject=\"").append(serviceName).append("\"");
        //商品详情
        sb.append("&body=\"").append(serviceDesc).append("\"");
        //商品金额
        sb.append("&total_fee=\"").append(servicePrice).append("\"");
        //服务器异步通知页面路径
        sb.append("&notify_url=\"").append(notifyUrl).append("\"");
        //接口名称，固定值
        sb.append("&service=\"mobile.securitypay.pay\"");
        //支付类型，固定值
        sb.append("&payment_type=\"1\"");
        //参数编码，固定值
        sb.append("&_input_charset=\"utf-8\"");
        //设置未付款交易的超时时间
        sb.append("&it_b_pay=\"30m\"");
        sb.append("&return_url=\"m.alipay.com\"");
        return sb.toString();
    }

    /**
     * get the out_trade_no for an order. 生成商户订单号
     */
    public String generateOutTradeNo() {
        // Ten digits from the month through the second, followed by the digits of a random int
        // (which may start with a minus sign), cut to the first 15 characters: with 123456789
        // appended, the key keeps the first five of those digits.
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss", Locale.getDefault());
        Date date = new Date();
        String key = format.format(date);

        Random r = new Random();
        key = key + r.nextInt();
        key = key.substring(0, 15);
        return key;
    }

    /**
     * sign the order info. 对订单信息进行签名
     *
     * @param content 待签名订单信息
     */
    public String signOrder(String content) {
        // An RSA signature over the whole order string, made with the configured private key.
        return AlipaySigner.sign(content, "YOUR_RSA_PRIVATE_KEY");
    }

    /**
     * get the sign type we use. 获取签名方式
     */
    public String getSignType() {
        // Appended after the signature, and it must name the same algorithm that signOrder uses.
        return "sign_type=\"RSA\"";
    }

    /**
     * These are the what codes for messageHandler; any code other than MSG_ALIPAY_ACCOUNT is read
     * as a payment result.
     */
    private static final int MSG_ALIPAY_RESULT = 1;
    private static final int MSG_ALIPAY_ACCOUNT = 2;

    /** Alipay's answers, on the main thread: a payment made is confirmed with the server. */
    static class PayMessageHandler extends Handler {
        private final PayV2Activity activity;

        PayMessageHandler(PayV2Activity activity) {
            // Bound to the main looper, so the toasts and the order reload run on the UI thread
            // even though the messages come from worker threads.
            super(android.os.Looper.getMainLooper());
            this.activity = activity;
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == MSG_ALIPAY_ACCOUNT) {
                CommonUtils.showToast(Boolean.TRUE.equals(msg.obj) ? R.string.pay_alipay_account : R.string.pay_alipay_no_account);
                return;
            }
            String result = String.valueOf(msg.obj);
            // The result text is searched for its status: 9000 leads to the server check and 8000
            // to a still-confirming toast. Anything else, including a null result (read as
            // "null"), shows not paid.
            if (result.contains("resultStatus={9000}")) {
                activity.loadServiceOnInfo();
            } else if (result.contains("resultStatus={8000}")) {
                CommonUtils.showToast(R.string.pay_confirming);
            } else {
                CommonUtils.showToast(R.string.pay_not_done);
            }
        }
    }

    /** Runs Alipay's payment (it blocks) off the main thread. */
    static class AlipayPayTask implements Runnable {
        private final PayV2Activity activity;
        private final String payInfo;

        AlipayPayTask(PayV2Activity activity, String payInfo) {
            this.activity = activity;
            this.payInfo = payInfo;
        }

        @Override
        public void run() {
            // The second argument asks the SDK to show its own loading UI while it pays.
            String result = new PayTask(activity).pay(payInfo, true);
            activity.messageHandler.obtainMessage(MSG_ALIPAY_RESULT, result).sendToTarget();
        }
    }

    /** Asks Alipay whether an account is signed in on this device. */
    static class AlipayAuthTask implements Runnable {
        private final PayV2Activity activity;

        AlipayAuthTask(PayV2Activity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            boolean exists = new PayTask(activity).checkAccountIfExist();
            // exists is boxed into the message, and the handler compares it with Boolean.TRUE.
            activity.messageHandler.obtainMessage(MSG_ALIPAY_ACCOUNT, exists).sendToTarget();
        }
    }

    /** The server's WeChat prepay order becomes the request the WeChat app is asked to pay. */
    static class UnifiedOrderCallback extends HttpCallback {
        private final PayV2Activity activity;

        UnifiedOrderCallback(PayV2Activity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        public void callbackResult(Object object, boolean result, String msg, int responseCode) {
            // The response must be a JSON object; otherwise onFailure gets the message and nothing
            // is sent to WeChat.
            if (!result || !(object instanceof org.json.JSONObject)) {
                onFailure(msg);
                return;
            }
            org.json.JSONObject o = (org.json.JSONObject) object;
            // Each prepay field from the server is copied into the matching PayReq field before
            // the request is sent.
            activity.payReq.appId = o.optString("appid");
            activity.payReq.partnerId = o.optString("partnerid");
            activity.payReq.prepayId = o.optString("prepayid");
            activity.payReq.packageValue = o.optString("package");
            activity.payReq.nonceStr = o.optString("noncestr");
            activity.payReq.timeStamp = o.optString("timestamp");
            activity.payReq.sign = o.optString("sign");
            activity.sendWxPayRequest();
        }
    }

    /** Paid from the balance: the order is read again to show it paid. */
    static class ServicePaymentCallback extends HttpCallback {
        private final PayV2Activity activity;

        ServicePaymentCallback(PayV2Activity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        public void callbackResult(Object object, boolean result, String msg, int responseCode) {
            // A successful balance call is not taken as final on its own; the order is reloaded
            // and checked.
            if (result) {
                activity.loadServiceOnInfo();
            } else {
                onFailure(msg);
            }
        }
    }

    /** The order as the server has it: paid goes back to the order screen it was opened from, showing it paid. */
    static class ServiceInfoCallback extends HttpCallback {
        private final PayV2Activity activity;

        ServiceInfoCallback(PayV2Activity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        public void callbackResult(Object object, boolean result, String msg, int responseCode) {
            if (!result || !(object instanceof org.json.JSONObject)) {
                onFailure(msg);
                return;
            }
            // Gson parses the JSON text, so ServiceInfo's field names must match the response
            // keys.
            ServiceInfo info = new com.google.gson.Gson().fromJson(object.toString(), ServiceInfo.class);
            // Only paystatus 5 is handled as paid; any other value shows not paid, and the screen
            // stays open.
            if (info.getPaystatus() == 5) {
                CommonUtils.showToast(R.string.pay_done);
                // Broadcasts the action com.wx.one.serviceinfo to any receiver, before this screen
                // finishes.
                activity.sendBroadcast(new android.content.Intent("com.wx.one.serviceinfo"));
                // getCallingActivity is non-null only when this screen was started for a result.
                // In that case the calling screen is brought back with CLEAR_TOP and SINGLE_TOP,
                // carrying the paid order.
                if (activity.getCallingActivity() != null) {
                    activity.startActivity(new android.content.Intent().setComponent(activity.getCallingActivity()).putExtra("ServiceInfo", info)
                            .addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP | android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP));
                }
                activity.finish();
            } else {
                CommonUtils.showToast(R.string.pay_not_done);
            }
        }
    }
}
