/*
 * Shows an article page in a WebView and lets a user who has a login token collect or uncollect it
 * with the star in the title bar. onCreate reads the article id and collect state from the intent,
 * loads the server page for that id and sets the star icon. A star tap asks the collect API for
 * the opposite state. Only a successful answer changes collectState and the icon, and an uncollect
 * is also posted on the EventBus. Without a network, the WebView is hidden and a no-network view
 * is shown instead.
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
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.wx.one.R;
import com.wx.one.base.BaseActivity;
import com.wx.one.bean.FixedValue;
import com.wx.one.bean.KnowledgeItemInfo;
import com.wx.one.callback.HttpCallback;
import com.wx.one.util.AccountUtils;
import com.wx.one.util.ApiUrls;
import com.wx.one.util.CommonUtils;
import com.wx.one.util.DialogUtil;
import com.wx.one.util.HttpUtil;
import com.wx.one.widget.LoadingWebViewClient;

import java.util.HashMap;

import io.rong.eventbus.EventBus;

/**
 * 文章详情
 * 
 */
public class ArticleActivity extends BaseActivity {
    private static final String TAG = "ArticleActivity";
    private View rootView;
    String articleId;
    WebSettings webSettings;

    WebView webView;
    ProgressDialog progressDialog;
    /**
     * 0 means not collected and any other value means collected; it starts from the "iscollect"
     * extra and changes only on a successful CollectCallback.
     */
    int collectState;
    private Handler handler = new Handler();
    private LinearLayout contentLayout;


    @Override
	public void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onResume(this);

		// Resumes and pauses the WebView's page together with the screen.
		webView.onResume();
	}

	
	@Override
	public void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPause(this);

		webView.onPause();
	}


	@Override
	protected void onDestroy() {
		((ViewGroup) webView.getParent()).removeAllViews();
		webView.removeAllViews();
		webView.destroy();
		super.onDestroy();
	}

    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		rootView = View.inflate(this, R.layout.activity_article, null);
		setContentView(rootView);

		initViews();
        // Runs after initViews because it needs the WebView, the content layout and
        // title_right_iv.
        loadArticle();
        setupListeners();
	}

    private void setupListeners() {
        title_right_iv.setOnClickListener(new ArticleTitleClickListener(this));
    }


    private void loadArticle() {
        if (!CommonUtils.isNetworkAvailable()) {
            // No extras are read on this path, so articleId stays null and the star keeps the icon
            // set in initViews.
            webView.setVisibility(View.GONE);
            contentLayout.addView(CommonUtils.createView(this, R.layout.view_nonetwork));
        } else {
            Intent intent = getIntent();
            // A missing extra gives 0, which means not collected.
            collectState = intent.getIntExtra("iscollect", 0);
            articleId = intent.getStringExtra("articleID");

            updateCollectIcon();

            setupWebView();
            if (!TextUtils.isEmpty(articleId)) {
                handler.post(new ArticleLoadTask(this));
            }
        }
    }


    final void updateCollectIcon() {
        // Blue for state 0 and yellow for any other state; called on load and after each
        // successful toggle.
        title_right_iv.setImageResource(collectState == 0 ? R.drawable.icon_collect_blue : R.drawable.icon_collect_yellow);
    }


    private void setupWebView() {
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBlockNetworkImage(false);

        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW); //亦可修改为MIXED_CONTENT_COMPATIBILITY_MODE
        }

        webView.setWebViewClient(new ArticleWebViewClient(this));
        webView.setWebChromeClient(new ArticleChromeClient(this));
    }


    private void initViews() {
		initTitle();
		title_name.setText(R.string.zhishiku_text4);
		// Placeholder icon that updateCollectIcon replaces when the article loads.
		title_right_iv.setImageResource(R.drawable.t_not_collect);

		// 未登录， 不显示“收藏”按钮
		String token = AccountUtils.getToken();
		// INVISIBLE rather than GONE keeps the star's space in the title bar.
		title_right_iv.setVisibility(TextUtils.isEmpty(token) ? View.INVISIBLE : View.VISIBLE);

		webView = (WebView) getView(rootView, R.id.aa_webview);
        contentLayout = (LinearLayout) getView(rootView, R.id.aa_ll_content);

		progressDialog = DialogUtil.createLoadingDialog(this, "");
	}


    // 收藏
    final void toggleCollect(int isCollect) {
		HashMap<String, String> params = new HashMap<String, String>();

        params.put("phonenum", AccountUtils.getPhoneNum());
		params.put("listid", articleId);
		
		String url;
		// The argument is the state wanted: 0 removes the article from the collection, any other
		// value saves it.
		if (isCollect == 0) {
			url = "DelMyCollect";
		} else {
			url = "SaveMyCollect";
		}
		
		HttpUtil.post(ApiUrls.COLLECT_API + url, params, createCollectCallback(isCollect), progressDialog);
	}
	
	
	private HttpCallback createCollectCallback(int isCollect) {
		// The callback keeps the requested state so that it applies it only when the server
		// answers with success.
		return new CollectCallback(this, isCollect);
	}

    /** Loads the knowledge page the server serves for the article. */
    static class ArticleLoadTask implements Runnable {
        private final ArticleActivity activity;

        ArticleLoadTask(ArticleActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // With id 12, the URL is WEBURL_KNOWLEDGE followed by "listid=12".
            activity.webView.loadUrl(FixedValue.WEBURL_KNOWLEDGE + "listid=" + activity.articleId);
        }
    }

    /** Shows the waiting dialog while a page loads and closes it when the page has finished. */
    static class ArticleWebViewClient extends LoadingWebViewClient {
        private final ArticleActivity activity;

        ArticleWebViewClient(ArticleActivity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        protected Dialog loadingDialog() {
            return activity.progressDialog;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The page-finished event and 100% progress both close the dialog; dismissing an
            // already closed dialog does nothing.
            activity.progressDialog.dismiss();
        }
    }

    /** Closes the waiting dialog once the page has loaded. */
    static class ArticleChromeClient extends WebChromeClient {
        private final ArticleActivity activity;

        ArticleChromeClient(ArticleActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress == 100) {
                activity.progressDialog.dismiss();
            }
        }
    }

    /** The star: collects the article when it is not collected, else uncollects it. */
    static class ArticleTitleClickListener implements View.OnClickListener {
        private final ArticleActivity activity;

        ArticleTitleClickListener(ArticleActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Example: state 0 sends 1 (save); after success the state is 1, and the next tap
            // sends 0 (delete).
            activity.toggleCollect(activity.collectState == 0 ? 1 : 0);
        }
    }

    /**
     * The collect or uncollect answer: the star takes the new state; an uncollected article is
     * posted so that the collection list drops it.
     */
    static class CollectCallback extends HttpCallback {
        private final ArticleActivity activity;
        private final int isCollect;

        CollectCallback(ArticleActivity activity, int isCollect) {
            super(activity);
            this.activity = activity;
            this.isCollect = isCollect;
        }

        @Override
        public void callbackResult(Object object, boolean result, String msg, int responseCode) {
            if (!result) {
                onFailure(msg);
                return;
            }
            // The new state comes from the request, not from the reply.
            activity.collectState = isCollect;
            activity.updateCollectIcon();
            CommonUtils.showToast(msg);
            if (isCollect == 0) {
                // The article id is posted as an int parsed from the string extra.
                EventBus.getDefault().post(new KnowledgeItemInfo(Integer.parseInt(activity.articleId)));
            }
        }
    }
}
