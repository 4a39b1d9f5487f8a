/*
 * Shows one baby's membership offer and pays for it through the Alipay SDK. On creation, the baby
 * id from the intent drives a GetMembership request. Its callback parses the first offer into a
 * VipPayinfo, fills the views and gives that offer to the submit button. Pressing the button
 * builds a quoted key=value order string, signs it with RSA and runs the blocking PayTask on a new
 * thread, which posts the raw result to a main-looper handler. The handler reads resultStatus and,
 * on success, sets RESULT_OK and finishes the screen.
 */
package com.wx.one.activity.baby;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.wx.one.R;
import com.wx.one.alipay.AlipaySigner;
import com.wx.one.base.BaseActivity;
import com.wx.one.bean.VipPayinfo;
import com.wx.one.callback.HttpCallback;
import com.wx.one.util.AccountUtils;
import com.wx.one.util.ApiUrls;
import com.wx.one.util.CommonUtils;
import com.wx.one.util.DateUtil2;
import com.wx.one.util.DialogUtil;
import com.wx.one.util.HttpUtil;
import com.wx.one.util.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class VipJoinActivity extends BaseActivity {
	private static final String TAG = "VipJoinActivity";
	private View rootView;
	private TextView orderIdView;
	private TextView priceView;
	private TextView timeSpanView;
	private TextView doctorView;
	private TextView orderDateView;
	private TextView agreementView;
	private TextView submitButton;
	private Dialog loadingDialog;
	private int babyId = 0;
	int orderNumber;
	/**
	 * Stays -1, and orderNumber stays 0, until showPayInfo stores an offer.
	 */
	double memberPrice = -1;
	private String beginDate;
	private String endDate;

	// 供回调类显示会员支付信息
	static void applyPayInfo(VipJoinActivity activity, VipPayinfo payinfo) {
		activity.showPayInfo(payinfo);
	}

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
		rootView = View.inflate(this, R.layout.activity_vipjoin, null);
		setContentView(rootView);
		initViews();
		initData();
	}
	private void initData() {
		agreementView.setText(R.string.service_text67);
		// Until the offer arrives the price reads "?" followed by the unit text.
		priceView.setText("? " + getString(R.string.service_text68));
		// A missing babyId defaults to 0, and any non-positive id sends no request and only shows
		// a toast, so the submit button never gets a listener.
		babyId = getIntent().getIntExtra("babyId", 0);
		if(babyId > 0) {
			requestMembership();
		}else {
			CommonUtils.showToast("error~");
		}
	}
	private void initViews() {
		initTitle();
		title_name.setText(R.string.service_text10);
		submitButton = (TextView)getView(R.id.tv_btn_submit1);
		orderIdView = (TextView)getView(R.id.tv_orderid);
		priceView = (TextView)getView(R.id.tv_orderprice);
		timeSpanView = (TextView)getView(R.id.tv_member_timespan);
		doctorView = (TextView)getView(R.id.tv_doctor);
		orderDateView = (TextView)getView(R.id.tv_order_date);
		agreementView = (TextView)getView(R.id.tv_agreement);
		loadingDialog = DialogUtil.createLoadingDialog(this);
	}
	private void requestMembership() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("phonenum", AccountUtils.getPhoneNumber());
		params.put("babyid", babyId);
		// The loading dialog is passed to HttpUtil with the callback; the phone number and the
		// baby id are the only parameters.
		HttpUtil.sendRequest(ApiUrls.BASE_URL + "GetMembership", params, membershipCallback(), loadingDialog);
	}
	private HttpCallback membershipCallback() {
		return new MembershipRequestCallback(this);
	}
	private void onJoinSuccess() {
		CommonUtils.showToast(getString(R.string.service_text69));
		// RESULT_OK is set before finish so that the caller receives it as the paid result.
		setResult(RESULT_OK);
		finish();
	}
	private void showPayInfo(VipPayinfo payinfo) {
		// The offer fields are kept on the activity as well as shown, while the button listener
		// keeps the payinfo object itself.
		orderNumber = payinfo.getOrdernumber();
		memberPrice = payinfo.getMemberprice();
		beginDate = payinfo.getBegindate();
		endDate = payinfo.getEnddate();
		// The period text is beginDate, then the joining text service_text70, then endDate.
		String timeSpan = beginDate + getString(R.string.service_text70) + endDate;
		orderIdView.setText(""+orderNumber);
		timeSpanView.setText(timeSpan);
		doctorView.setText("");
		orderDateView.setText(DateUtil2.getCurrentDate());
		agreementView.setText(payinfo.getAgreement());
		priceView.setText(memberPrice + getString(R.string.service_text68));
		// The listener is set only here, so taps before an offer loads do nothing, and each new
		// offer replaces the previous listener.
		submitButton.setOnClickListener(new PayClickListener(this, timeSpan, payinfo));
	}
	
	
	
	/****************** alipay **********/
	// 商户PID
	public static final String PARTNER = "YOUR_PARTNER_ID";
	// 商户收款账号
	public static final String SELLER = "YOUR_SELLER_ID";
	// 商户私钥，pkcs8格式
	public static final String RSA_PRIVATE = "YOUR_RSA_PRIVATE_KEY";

	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	/**
	 * Bound to the main looper, so results posted from the pay and check threads are handled on
	 * the UI thread.
	 */
	Handler handler = new VipHandler(this);

	/**
	 * The order string is built, then signed, then the signature is URL-encoded and sign_type is
	 * appended, giving orderInfo&sign="..."&sign_type="RSA". Only the signature is encoded, so the
	 * order string is sent exactly as it was signed.
	 */
	public void pay(String subject,String body,String price,String trade,String notify_url) {
		String orderInfo = getOrderInfo(subject, body, price, trade, notify_url);
		String sign = sign(orderInfo);
		try {
			// 仅需对sign 做URL编码
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// If encoding fails, the unencoded signature is sent.
			e.printStackTrace();
		}

		// 完整的符合支付宝参数规范的订单信息
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
				+ getSignType();

		// PayTask.pay blocks, so it runs on its own thread instead of the UI thread.
		Runnable payRunnable = new PayRunnable(this, payInfo);

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * Runs the account check off the main thread; the answer comes back through the handler as
	 * SDK_CHECK_FLAG.
	 */
	public void check(View v) {
		Runnable checkRunnable = new CheckRunnable(this);
		Thread checkThread = new Thread(checkRunnable);
		checkThread.start();

	}

	/**
	 * 显示支付宝SDK版本
	 * 
	 */
	public void showSdkVersion() {
		PayTask payTask = new PayTask(this);
		String version = payTask.getVersion();
		Toast.makeText(this, version, Toast.LENGTH_SHORT).show();
	}

	/**
	 * create the order info. 创建订单信息
	 * 
	 */
	public String getOrderInfo(String subject, String body, String price,String trade,String notify_url) {
		// 合作者身份ID
		String orderInfo = "partner=" + "\"" + PARTNER + "\"";

		// 卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + SELLER + "\"";

		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + trade + "\"";

		// 商品名称
		orderInfo += "&subject=" + "\"" + subject + "\"";

		// 商品详情
		orderInfo += "&body=" + "\"" + body + "\"";

		// 商品金额
		orderInfo += "&total_fee=" + "\"" + price + "\"";

		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + notify_url + "\"";

		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";

		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";

		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";

		// 设置未付款交易的超时时间（30分钟）
		orderInfo += "&it_b_pay=\"30m\"";

		// 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
		orderInfo += "&return_url=\"m.alipay.com\"";

		// Every value is wrapped in double quotes and joined with & in this fixed order. pay signs
		// exactly this string, so any change here changes what is signed.
		return orderInfo;
	}

	/**
	 * get the out_trade_no for an order.
	 * 
	 */
	public String getOutTradeNo() {
		// MMddHHmmss gives ten digits, and Random.nextInt, which may be negative and so carry a
		// minus sign, is appended after them.
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss",
				Locale.getDefault());
		Date date = new Date();
		String key = format.format(date);

		Random r = new Random();
		key = key + r.nextInt();
		// Keeps the first 15 characters: the ten time digits plus the first five characters of the
		// random number.
		key = key.substring(0, 15);
		return key;
	}

	/**
	 * sign the order info. 对订单信息进行签名
	 * 
	 * @param content
	 *            待签名订单信息
	 */
	public String sign(String content) {
		// The result is the signature that pay then URL-encodes and appends.
		return AlipaySigner.sign(content, RSA_PRIVATE);
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	public String getSignType() {
		// Appended last in pay, after the signature.
		return "sign_type=\"RSA\"";
	}

	/** The membership offer (order number, price, period, agreement) for the baby. */
	static class MembershipRequestCallback extends HttpCallback {
		private final VipJoinActivity activity;

		MembershipRequestCallback(VipJoinActivity activity) {
			super(activity);
			this.activity = activity;
		}

		@Override
		public void callbackResult(Object object, boolean result, String msg, int responseCode) {
			// The server may answer with an array or a single object, and from an array only the
			// first element is used. An empty array gives null, which falls through to onFailure.
			Object offer = object instanceof JSONArray ? ((JSONArray) object).optJSONObject(0) : object;
			if (result && offer instanceof JSONObject) {
				// The offer goes through its JSON text so that JsonParser can map its fields onto
				// VipPayinfo.
				applyPayInfo(activity, JsonParser.parseObject(offer.toString(), VipPayinfo.class));
			} else {
				// Failure covers both an unsuccessful request and an answer that is not a JSON
				// object.
				onFailure(msg);
			}
		}
	}

	/** Pays the offer with Alipay: the order number is the trade number, the payback address the notify URL. */
	static class PayClickListener implements View.OnClickListener {
		private final VipJoinActivity activity;
		private final String timeSpan;
		private final VipPayinfo payinfo;

		PayClickListener(VipJoinActivity activity, String timeSpan, VipPayinfo payinfo) {
			this.activity = activity;
			this.timeSpan = timeSpan;
			this.payinfo = payinfo;
		}

		@Override
		public void onClick(View v) {
			// The price is formatted with Locale.US and two decimals, so 98.5 becomes "98.50" with
			// a dot whatever the device locale; the order number becomes out_trade_no and the
			// payback address the notify_url.
			activity.pay(activity.getString(R.string.service_text10), timeSpan,
					String.format(Locale.US, "%.2f", payinfo.getMemberprice()), String.valueOf(payinfo.getOrdernumber()),
					payinfo.getPaybackaddress());
		}
	}

	/** Runs the Alipay payment (it blocks) and hands its answer to the handler. */
	static class PayRunnable implements Runnable {
		private final VipJoinActivity activity;
		private final String payInfo;

		PayRunnable(VipJoinActivity activity, String payInfo) {
			this.activity = activity;
			this.payInfo = payInfo;
		}

		@Override
		public void run() {
			// Blocks until the payment flow ends, then the raw result string is posted as
			// SDK_PAY_FLAG.
			String result = new PayTask(activity).pay(payInfo, true);
			activity.handler.sendMessage(activity.handler.obtainMessage(SDK_PAY_FLAG, result));
		}
	}

	/** Asks Alipay whether an account is signed in on the device. */
	static class CheckRunnable implements Runnable {
		private final VipJoinActivity activity;

		CheckRunnable(VipJoinActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			boolean exists = new PayTask(activity).checkAccountIfExist();
			// The boolean is boxed into msg.obj and later formatted into the check toast.
			activity.handler.sendMessage(activity.handler.obtainMessage(SDK_CHECK_FLAG, exists));
		}
	}

	/** Alipay's answers on the main thread: resultStatus 9000 paid, 8000 still being confirmed, else not paid. */
	static class VipHandler extends Handler {
		private final VipJoinActivity activity;

		VipHandler(VipJoinActivity activity) {
			super(Looper.getMainLooper());
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG:
				// Takes the digits between braces after resultStatus=, so a result holding
				// resultStatus={6001} yields 6001; no match gives "", which falls to the failure
				// toast.
				Matcher m = Pattern.compile("resultStatus=\\{(\\d+)\\}").matcher(String.valueOf(msg.obj));
				String status = m.find() ? m.group(1) : "";
				if ("9000".equals(status)) {
					activity.onJoinSuccess();
				} else if ("8000".equals(status)) {
					CommonUtils.showToast(R.string.vip_pay_confirming);
				} else {
					CommonUtils.showToast(R.string.vip_pay_failed);
				}
				break;
			case SDK_CHECK_FLAG:
				// msg.obj is the Boolean from CheckRunnable, substituted into the vip_pay_check
				// format string.
				CommonUtils.showToast(activity.getString(R.string.vip_pay_check, msg.obj));
				break;
			}
		}
	}
}
