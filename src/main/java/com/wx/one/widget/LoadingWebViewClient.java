/*
 * Subclasses supply the dialog, and this class only shows it, when a page begins. Nothing here
 * hides it again, so dismissing it is up to the subclass or the screen.
 */
package com.wx.one.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Keeps a page's links in its WebView and shows the screen's waiting dialog while a page loads. */
public abstract class LoadingWebViewClient extends WebViewClient {
	private final Activity activity;

	protected LoadingWebViewClient(Activity activity) {
		this.activity = activity;
	}

	/** The screen's waiting dialog, read when a page starts (screens make it after the client). */
	protected abstract Dialog loadingDialog();

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Loading the URL into the same view and returning true keeps navigation inside this
		// WebView.
		view.loadUrl(url);
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// Showing a dialog on the window of a finishing screen can fail, so pages that start while
		// the screen closes show nothing.
		if (!activity.isFinishing()) {
			loadingDialog().show();
		}
	}
}
