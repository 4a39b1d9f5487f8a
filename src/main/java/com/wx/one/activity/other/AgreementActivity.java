/*
 * Shows an agreement page in a WebView, with the URL and title taken from the launching intent's
 * "webUrl" and "titleName" extras. The load is posted to the handler, so it runs after onCreate
 * returns. The web view client handles the loading dialog while the page loads. The chrome client
 * sends the handler a message at 100% progress, and the handler closes the dialog.
 */
package com.wx.one.activity.other;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.wx.one.R;
import com.wx.one.base.BaseActivity;
import com.wx.one.util.DialogUtil;
import com.wx.one.widget.LoadingWebViewClient;

/**
 * 协议详情
 *
 * 
 */
public class AgreementActivity extends BaseActivity {
	private static final String TAG = "AgreementActivity";
	WebView webView;
	String webUrl;
    private View rootView;
	Dialog loadingDialog;
    WebSettings webSettings;
    private String titleName;
    /**
     * Any message it receives closes the loading dialog; the chrome client is what sends it.
     */
    private Handler handler = new AgreementHandler(this);

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the MobclickAgent.onPause call below, so each resume of this screen is
        // matched by a pause.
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


        rootView = View.inflate(this, R.layout.activity_article, null);
		setContentView(rootView);
		
		initViews();
        // Runs after initViews, so the title from the extra replaces the default agreement title
        // set there.
        loadIntentData();
	}

    
    private void loadIntentData() {
        Intent intent = getIntent();
        webUrl = intent.getStringExtra("webUrl");
        titleName = intent.getStringExtra("titleName");

        title_name.setText(titleName);

        setupWebView();
        // With no URL nothing is loaded and the page stays blank.
        if (!TextUtils.isEmpty(webUrl)) {
            handler.post(new AgreementLoadTask(this));
        }
    }


    private void setupWebView() {
        webSettings = webView.getSettings();
        // JavaScript is on and network images are allowed, so the page renders as the server sends
        // it.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBlockNetworkImage(false);

        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // setMixedContentMode exists only from API 21. Here an HTTPS page loads no HTTP
            // resources.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW); //亦可修改为MIXED_CONTENT_COMPATIBILITY_MODE
        }

        webView.setWebViewClient(new AgreementWebViewClient(this));
        webView.setWebChromeClient(new AgreementChromeClient(this));
    }
	
	
	private void initViews() {
		initTitle();
		title_name.setText(R.string.mine_text30);

		webView = (WebView) getView(rootView, R.id.aa_webview);

		loadingDialog = DialogUtil.createLoadingDialog(this);
	}

    /** Closes the waiting dialog when the page has loaded. */
    static class AgreementHandler extends Handler {
        private final AgreementActivity activity;

        AgreementHandler(AgreementActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // Dismissing an already closed dialog does nothing, so repeated 100% reports cause no
            // trouble.
            activity.loadingDialog.dismiss();
        }
    }

    /** Loads the agreement page of the webUrl extra. */
    static class AgreementLoadTask implements Runnable {
        private final AgreementActivity activity;

        AgreementLoadTask(AgreementActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Reads webUrl when the task runs; loadIntentData sets it before posting the task.
            activity.webView.loadUrl(activity.webUrl);
        }
    }

    /** Shows the waiting dialog while a page loads; the handler closes it. */
    static class AgreementWebViewClient extends LoadingWebViewClient {
        private final AgreementActivity activity;

        AgreementWebViewClient(AgreementActivity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        protected Dialog loadingDialog() {
            return activity.loadingDialog;
        }
    }

    /** Tells the handler when the page has loaded. */
    static class AgreementChromeClient extends WebChromeClient {
        private final AgreementActivity activity;

        AgreementChromeClient(AgreementActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Only the 100% report counts; earlier progress values leave the dialog up.
            if (newProgress == 100) {
                activity.handler.sendEmptyMessage(0);
            }
        }
    }
}
