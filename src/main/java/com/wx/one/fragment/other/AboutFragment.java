/*
 * Shows an "about" page in a WebView, filled from the JSON reply of the system-info API. initView
 * puts a loading placeholder in the WebView first. initData then draws any cached reply at once
 * and always asks the server for a fresh one. Both the cached text and the server reply go through
 * procJsonString, which draws the first item of the "Data" array and writes the raw reply back to
 * the cache file only when it came from the server. The request runs on TaskEngine as an
 * AsyncHttpTask, whose UI-thread step hands the reply back to the fragment.
 */
package com.wx.one.fragment.other;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.wx.base.HttpCache;
import com.wx.base.JsonUtil;
import com.wx.one.R;
import com.wx.one.base.BaseOtherFragment;
import com.wx.one.data.RequestJson;
import com.wx.one.inter.NetCallBack;
import com.wx.one.util.CommonUtils;
import com.wx.one.util.FileHelper;
import com.wx.one.util.HtmlUtil;
import com.wx.one.util.Logger;
import com.wx.one.util.NetUtils;
import com.wx.one.util.Path;
import com.wx.one.util.net.TaskEngine;
import com.wx.one.util.net.UITask;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AboutFragment extends BaseOtherFragment {

	/**
	 * Root view kept from onCreateView so initView can look up its children.
	 */
	private View view;
	private static final String TAG = "AboutFragment";
	private WebView webView1;
	/**
	 * Base URL, MIME type and encoding are shared by the placeholder load and the real page load,
	 * so both are set up the same way.
	 */
	private static String baseUrl = "http://www.sample.example/";
	private static String mimeType = "text/html";
	private static String encoding = "UTF-8";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_article_web, null);
		return view;
	}

	@Override
	protected void initView() {
		ImageView title_back = (ImageView) getView(view, R.id.title_back);
		title_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mContext.finish();
			}
		});
		TextView title_name = (TextView) getView(view, R.id.title_name);
		title_name.setText("关于我们");

		webView1 = (WebView) getView(view, R.id.webview1);
		// A plain WebViewClient keeps page loads inside this WebView instead of handing them to
		// another app.
		webView1.setWebViewClient(new WebViewClient());
		// Starts the page at 150 percent scale; zoom is switched off below, so the user cannot
		// change it.
		webView1.setInitialScale(150);
		WebSettings webSettings = webView1.getSettings();
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setUseWideViewPort(false);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView1.setBackgroundColor(Color.WHITE);

		// Placeholder that stays until showAboutContent replaces the whole page.
		String data = "<h1 style=\"text-align:center;position:absolute;top:40%;left:0;\">loading...</h1>";
		webView1.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, null);
	}

	@Override
	protected void initData() {

		// 1) read from local cache.
		try {
			String fp = getCachePath();
			Logger.d(TAG, fp);
			File cache = new File(fp);
			String jsonString = FileHelper.loadFromFile(cache);
			Logger.d(TAG, jsonString);
			// An empty or missing cache file is deleted and skipped, and an IOException while
			// reading skips this step too; in both cases the server request below still fills the
			// page.
			if (!TextUtils.isEmpty(jsonString)) {
				Logger.d(TAG, "Load from cache.");
				// false so a reply read from the cache is not written back over itself.
				procJsonString(jsonString, false);
			} else {
				FileHelper.deleteFileOrDir(cache);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// 2) try send request to server.
		sendRequestToServer();
	}

	private void sendRequestToServer() {
		// Without a network only a toast is shown, so whatever the cache drew stays on screen.
		if (!CommonUtils.isNetworkAvailable(mContext)) {
			CommonUtils.showT(R.string.common_network);
		} else {
			RequestJson reqJsonBuilder = new RequestJson();
			JSONObject req = reqJsonBuilder.buildAboutReq();
			String url = HttpCache.getUrl(HttpCache.APITYPE.SysInfoApi);
			TaskEngine.getInstance().submit(
					new AsyncHttpTask(url, req.toString()));
		}
	}

	/**
	 * writeCache is true only for server replies; cached text is drawn but never rewritten.
	 */
	private void procJsonString(String jsonString, boolean writeCache) {
		JSONObject jobj = JsonUtil.parseJSONObject(jsonString);
		if (jobj == null) {
			Logger.i(TAG, "json格式错误");
			CommonUtils.showT("服务器返回数据格式错误1");
		} else {
			JSONArray arr = jobj.optJSONArray("Data");
			if (arr == null) {
				CommonUtils.showT("服务器返回数据格式错误2");
			} else {
				List<JSONObject> serverList = JsonUtil.toList(arr);

				// The cache is written only when "Data" holds at least one item, so an empty reply
				// never replaces a good cache; an empty list shows the reply's "Message" instead.
				if ((serverList != null) && (serverList.size() > 0)) {
					if (writeCache) {
						String fp = getCachePath();
						Logger.d(TAG, fp);
						try {
							FileHelper.writeToFile(jsonString, fp);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					showAboutContent(serverList.get(0));
				} else {
					CommonUtils.showT(jobj.optString("Message"));
				}
			}
		}
	}

	private void showAboutContent(JSONObject info) {
		// Replaces the placeholder with the full page built from the first data item.
		webView1.loadDataWithBaseURL(baseUrl, HtmlUtil.wrapHtml(buildBody(info)), mimeType, encoding, null);
	}

	/**
	 * optString gives "" for a missing key, so an absent "about" or "feedback" leaves an empty
	 * paragraph; the trailing breaks add space below the text.
	 */
	private String buildBody(JSONObject art) {
		return "<h1 style=\"text-align:center;\">晨星</h1><br/>"
				+ "<p>" + art.optString("about") + "</p>"
				+ "<br/>"
				+ "<p>" + art.optString("feedback") + "</p>"
				+ "<br/><br/><br/><br/><br/><br/>";
	}

	private String getCachePath() {
		return Path.getCachePath("about", "about.tmp");
	}

	private class AsyncHttpTask extends UITask {
		private final String mUrl;
		private final String jsonParams;
		/**
		 * Set in runInBackground and read in runInUIThread; it stays null when the request fails
		 * or the body cannot be read, and then no reply is processed.
		 */
		private String result;

		public AsyncHttpTask(String url, String jsonParams) {
			mUrl = url;
			this.jsonParams = jsonParams;
		}

		@Override
		public void runInBackground() {
			NetUtils.loadHttpData(mUrl, jsonParams, new NetCallBack() {

				@Override
				public void onSuccess(HttpResponse response) {
					try {
						result = EntityUtils.toString(response.getEntity());

						Logger.i(TAG, "Result:" + result);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(String msg) {
					CommonUtils.showT(msg);
				}
			});
		}

		@Override
		public void runInUIThread() {
			if (!TextUtils.isEmpty(result)) {
				procJsonString(result, true);
			}
		}
	}
}
