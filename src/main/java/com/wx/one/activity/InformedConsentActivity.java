/*
 * Shows a vaccine informed-consent page in a WebView and records the user's agreement. onCreate
 * sets up the views and WebView first; loadData then reads the vaccine number, vaccine id and
 * prior-agreement flag from the extras. It sets the status icon and text from the flag and loads
 * the consent page with phone number, baby id, num and vacid as query parameters. Tapping the
 * agree control closes the screen when consent was already given. Otherwise it posts the same four
 * values to CheckAgreement and closes after a success toast.
 */
package com.wx.one.activity;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.wx.one.R;
import com.wx.one.base.BaseActivity;
import com.wx.one.bean.BaseBean;
import com.wx.one.callback.HttpCallback;
import com.wx.one.util.AccountUtils;
import com.wx.one.util.ApiUrls;
import com.wx.one.util.CommonUtils;
import com.wx.one.util.DialogUtil;
import com.wx.one.util.HttpUtil;
import com.wx.one.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 知情同意书.
 */
public class InformedConsentActivity extends BaseActivity implements View.OnClickListener {
    WebSettings webSettings;
    private View rootView;
    private WebView webView;
    ProgressDialog loadingDialog;

    /**
     * Vaccine number and id, taken from the "num" and "vacid" extras. They are sent both in the
     * page URL and in the agreement request.
     */
    String vaccineNum;
    String vacId;

    private View agreeRadio;
    private TextView statusText;
    ImageView statusIcon;
    /**
     * Comes from the "agreeusr" extra. Any value above 0 counts as already agreed, and a missing
     * key reads as 0.
     */
    private int agreed;
    private String phoneNum;
    private String babyId;

    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = View.inflate(this, R.layout.activity_informed_consent, null);
        setContentView(rootView);

        initViews();
        loadData();
    }

    private void initExtras() {
        Bundle bundle = getIntent().getExtras();

        // The phone number and baby id come from the current account; the vaccine values come from
        // the extras.
        phoneNum = AccountUtils.getPhoneNum();
        babyId = String.valueOf(AccountUtils.getBabyId());
        vaccineNum = bundle.getString("num");
        vacId = bundle.getString("vacid");
        agreed = bundle.getInt("agreeusr");
        // This needs statusIcon and statusText from initViews, which is why onCreate calls
        // initViews before loadData.
        if(agreed>0){
            statusIcon.setImageResource(R.drawable.ic_informed_consent_radiobutton);
            statusText.setText(R.string.informed_consent_text4);
        }else{
            statusIcon.setImageResource(R.drawable.ic_infromed_consent_radiobutton1);
            statusText.setText(R.string.informed_consent_text1);
        }
    }

    private void initViews() {
        initTitle();
        webView = (WebView) findViewById(R.id.informed_consent_webview);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        agreeRadio = findViewById(R.id.informed_consent_rb);
        statusIcon = (ImageView) findViewById(R.id.informed_iv_status);
        statusText = (TextView)findViewById(R.id.informed_tv_status);

        loadingDialog = DialogUtil.createProgressDialog(this, "");

        bindListeners();
        setupWebView();
    }

    /**
     * 初始化参数, 加载数据
     */
    private void loadData() {
        // The extras must be read before loadConsentPage, because the page URL is built from them.
        initExtras(); // 初始化参数

        title_name.setText(R.string.informed_consent_text100);
        loadConsentPage();
    }

    private void bindListeners() {
        agreeRadio.setOnClickListener(this);
    }

    private void setupWebView() {
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBlockNetworkImage(false);
        // From Lollipop on, this stops a secure page from loading insecure sub-resources. Older
        // versions lack the setting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        // 在当前WebView中打开链接
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    String url) {
                // Every link loads inside this WebView instead of an external browser. Returning
                // true tells the WebView the load was handled.
                view.loadUrl(url);// 载入网页
                return true;
            }
        });

        // 根据加载进度显示或隐藏加载框
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The progress dialog stays up while loading is below 100 and is dismissed at 100.
                if (newProgress == 100) {
                    loadingDialog.dismiss();
                } else {
                    loadingDialog.show();
                }
            }
        });
    }

    private void loadConsentPage() {
        // Without a network only a toast is shown, and the page is left empty.
        if (!CommonUtils.isNetworkAvailable()) {
            CommonUtils.showToast(R.string.common_network);
        } else {
            loadingDialog.show();
            Map<String, Object> params = new HashMap<>();
            params.put("phonenum",phoneNum);
            params.put("babyid",  babyId);
            params.put("num", vaccineNum);
            params.put("vacid", vacId);

            ///////获取web显示界面/////
            String requestUrl = ApiUrls.CONSENT_PAGE_URL;
            StringBuilder builder = new StringBuilder(requestUrl + "?");
            // Each entry adds "key=value&" using the value's toString text. Because the map is a
            // HashMap, parameter order is not fixed.
            for (Map.Entry<String,Object> item : params.entrySet()) {
                builder.append(item.getKey() + "=" + item.getValue().toString() + "&");
            }
            // Drops the trailing "&", for example "...?babyid=7&num=2&" becomes
            // "...?babyid=7&num=2".
            String query = builder.toString().substring(0, builder.length() - 1);
            LogUtil.log(query);
            webView.loadUrl(query);
            // loadUrl returns before the page loads. While it loads, onProgressChanged shows the
            // dialog again and hides it at completion.
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.informed_consent_rb:
                // When consent was already given there is nothing to submit, so the tap just
                // closes the screen.
                if(agreed > 0){//已经同意了知情同意书
                    finish();
                } else {
                    checkAgreement();
                }
                break;

            default:
                break;
        }
    }

    private void checkAgreement() {
        Map<String, Object> params = new HashMap<>();
        params.put("phonenum", phoneNum);
        params.put("babyid", babyId);
        params.put("num", vaccineNum);
        params.put("vacid", vacId);
        HttpUtil.request(ApiUrls.AGREEMENT_API + "CheckAgreement", params, createCallback(), loadingDialog);
    }

    private HttpCallback createCallback() {
        return new HttpCallback(this) {

            @Override
            protected void onSuccess(BaseBean baseBean) {
                // The screen closes only in this success path, after the toast.
                CommonUtils.showToast(R.string.informed_consent_text2);
                finish();
            }

        };
    }
}
