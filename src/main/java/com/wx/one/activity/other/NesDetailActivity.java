/*
 * Shows a news item in a WebView by loading the server's news page for the "articleID" extra.
 * Without a network, the WebView is hidden and a no-network view takes its place. Otherwise the
 * WebView is set up and the load is posted to the handler, so it runs after onCreate returns.
 * Either the page-finished event or 100% progress closes the loading dialog.
 */
package com.wx.one.activity.other;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.wx.one.R;
import com.wx.one.base.BaseActivity;
import com.wx.one.bean.FixedValue;
import com.wx.one.util.CommonUtils;
import com.wx.one.util.DialogUtil;
import com.wx.one.widget.LoadingWebViewClient;

/**
 * 文章详情
 * 
 */
public class NesDetailActivity extends BaseActivity {
    private static final String TAG = "NesDetailActivity";
    WebSettings webSettings;
    private View rootView;
    String articleId;

    WebView webView;
    ProgressDialog progressDialog;
    private Handler handler = new Handler();
    private LinearLayout contentLayout;


    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		rootView = View.inflate(this, R.layout.activity_article, null);
		setContentView(rootView);

		initViews();
        // Runs after initViews, which finds the WebView and the content layout used here.
        loadArticle();
	}

    private void loadArticle() {
        if (!CommonUtils.isNetworkAvailable()) {
            webView.setVisibility(View.GONE);
            // The intent is not read on this path, so no page is loaded.
            contentLayout.addView(CommonUtils.createView(this, R.layout.view_nonetwork));
        } else {
            Intent intent = getIntent();
            articleId = intent.getStringExtra("articleID");

            setupWebView();
            // A missing or empty id loads nothing, and the page stays blank.
            if (!TextUtils.isEmpty(articleId)) {
                handler.post(new NesLoadTask(this));
            }
        }
    }

    private void setupWebView() {
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // JavaScript is on and network images are allowed, so the server page renders as it is
        // sent.
        webSettings.setBlockNetworkImage(false);

        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // setMixedContentMode exists only from API 21 and blocks HTTP resources inside an
            // HTTPS page.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW); //亦可修改为MIXED_CONTENT_COMPATIBILITY_MODE
        }

        webView.setWebViewClient(new NesWebViewClient(this));
        webView.setWebChromeClient(new NesChromeClient(this));
    }


    private void initViews() {
		initTitle();
		title_name.setText(R.string.zhishiku_text4);
		webView = (WebView) getView(rootView, R.id.aa_webview);
        contentLayout = (LinearLayout) getView(rootView, R.id.aa_ll_content);

		// Created with an empty message.
		progressDialog = DialogUtil.createLoadingDialog(this, "");
	}

    /** Loads the news page the server serves for the item. */
    static class NesLoadTask implements Runnable {
        private final NesDetailActivity activity;

        NesLoadTask(NesDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // With id 7, the URL is WEBURL_NES followed by "id=7"; the id is inserted as it is,
            // without encoding.
            activity.webView.loadUrl(FixedValue.WEBURL_NES + "id=" + activity.articleId);
        }
    }

    /** Shows the waiting dialog while a page loads and closes it when the page has finished. */
    static class NesWebViewClient extends LoadingWebViewClient {
        private final NesDetailActivity activity;

        NesWebViewClient(NesDetailActivity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        protected Dialog loadingDialog() {
            return activity.progressDialog;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Dismissing does nothing once the dialog is closed, so this path and the 100%
            // progress path can both run.
            activity.progressDialog.dismiss();
        }
    }

    /** Closes the waiting dialog once the page has loaded. */
    static class NesChromeClient extends WebChromeClient {
        private final NesDetailActivity activity;

        NesChromeClient(NesDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress == 100) {
                activity.progressDialog.dismiss();
            }
        }
    }
}
