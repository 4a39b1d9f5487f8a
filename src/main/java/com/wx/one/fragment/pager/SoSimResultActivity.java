/*
 * Shows knowledge-base search results in a list. onCreate sets up the title bar and list, shows a
 * progress dialog and calls sendRequestToServer. That method reads the class id and search key
 * from the intent, builds a page-0 request and submits an AsyncTask. The task runs the HTTP call
 * in the background, then on the UI thread dismisses the dialog and hands a non-empty body to
 * procJsonString. procJsonString fills mSoRsltList from the "Data" array and refreshes the list,
 * and tapping a row opens ArticleActivity with that row's id.
 */
package com.wx.one.fragment.pager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.wx.base.HttpCache;
import com.wx.base.JsonUtil;
import com.wx.one.R;
import com.wx.one.activity.ArticleActivity;
import com.wx.one.adapter.KnowledgeAdapter;
import com.wx.one.data.RequestJson;
import com.wx.one.inter.NetCallBack;
import com.wx.one.util.CommonUtils;
import com.wx.one.util.Logger;
import com.wx.one.util.NetUtils;
import com.wx.one.util.UIUtils;
import com.wx.one.util.net.TaskEngine;
import com.wx.one.util.net.UITask;
import com.wx.one.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class SoSimResultActivity extends Activity implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener {
	private static final String TAG = "SoSimResultActivity";
	/**
	 * The adapter wraps this list, and procJsonString changes it in place, so new rows appear
	 * after notifyDataSetChanged without making a new adapter.
	 */
	private ArrayList<JSONObject> mSoRsltList;
	private XListView xListView;
	private KnowledgeAdapter findRsltAdapter;
	private Activity mContext;

	private ProgressDialog pd;

	/**
	 * Used only to post delayed runnables from onRefresh and onLoadMore on the thread that created
	 * the activity.
	 */
	private final Handler mHandler = new Handler() {

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 设置不带标题
		mContext = this;
		setContentView(R.layout.activity_sosimresult);

		ImageView title_back = (ImageView) findViewById(R.id.title_back);
		TextView title_name = (TextView) findViewById(R.id.title_name);
		TextView title_right_tv = (TextView) findViewById(R.id.title_right_tv);
		title_name.setText(R.string.search_result_title);
		title_right_tv.setVisibility(View.GONE);

		title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		xListView = (XListView) findViewById(R.id.frag_find_xlist);
		xListView.setPullLoadEnable(false);
		xListView.setPullRefreshEnable(false);
		xListView.setXListViewListener(this);
		xListView.setOnItemClickListener(this);
		xListView.setFooterDividersEnabled(false);
		// The dialog is dismissed either on the offline branch or in runInUIThread.
		pd = UIUtils.getProgressDialog(this, "");
		mSoRsltList = new ArrayList<JSONObject>();
		pd.show();
		sendRequestToServer();
	}

	private void sendRequestToServer() {
		Intent intent = getIntent();
		// If the intent has no "knwclassid" extra, class id 21 is used.
		int knwclassid = intent.getIntExtra("knwclassid", 21);
		String keyToSearch = intent.getStringExtra("keyToSearch");

		if (!CommonUtils.isNetworkAvailable(this)) {
			CommonUtils.showT(R.string.common_network);
			pd.dismiss();
		} else {
			// Only the first page is requested; no later pages are fetched.
			int page = 0;
			RequestJson reqJsonBuilder = new RequestJson();
			JSONObject req = reqJsonBuilder.buildKBListReq(page, knwclassid,
					keyToSearch);

			String url = HttpCache.getUrl(HttpCache.APITYPE.KBListApi);
			TaskEngine.getInstance().submit(new AsyncTask(url, req.toString()));
		}

	}

	/**
	 * 刷新数据
	 */
	@Override
	public void onRefresh() {
		// After 2000 ms this only shows a toast and stops the list's indicators; no data is
		// reloaded.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				CommonUtils.showT("刷新");
				hasLoad();
			}
		}, 2000);
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				hasLoad();
			}
		}, 2000);
	}

	/**
	 * 点击item 跳转到文章页
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CommonUtils.showT("click:" + position);
		// The list position counts header rows, so the header count is subtracted to get the
		// adapter index; with one header, position 1 maps to item 0.
		JSONObject article = (JSONObject) findRsltAdapter.getItem(position - xListView.getHeaderViewsCount());
		if (article != null) {
			Logger.i(TAG, "click: " + article);
			// optString gives an empty string when the item has no "id".
			String itemID = article.optString("id");
			Intent intent = new Intent(mContext, ArticleActivity.class);
			intent.putExtra("catalog", "knowledge");
			intent.putExtra("articleID", itemID);
			mContext.startActivity(intent);
		}
	}

	private void hasLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime("");
	}

	/**
	 * 处理服务器返回的数据
	 * 
	 * @param jsonString
	 */
	private void procJsonString(String jsonString) {
		// A null result means the body could not be parsed as a JSON object.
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
				// When the array is empty, the earlier results stay in the list and only a toast
				// is shown.
				if (serverList != null && serverList.size() > 0) {
					mSoRsltList.clear();
					mSoRsltList.addAll(serverList);
				} else {
					CommonUtils.showT("没找到结果");
				}
				// Called even when nothing was found, so the first response always attaches the
				// adapter.
				this.showListView();
			}
		}
	}

	private void showListView() {
		// The adapter is created on the first response; after that, only a notify is needed, since
		// it already holds mSoRsltList.
		if (findRsltAdapter == null) {
			findRsltAdapter = new KnowledgeAdapter(mContext, mSoRsltList);
			xListView.setAdapter(findRsltAdapter);
		} else {
			findRsltAdapter.notifyDataSetChanged();
		}
	}

	private class AsyncTask extends UITask {
		/**
		 * Set by onSuccess and read in runInUIThread; if it is still null or empty there, only the
		 * dialog is dismissed.
		 */
		private String result;
		private final String mUrl;
		private final String jsonParams;

		public AsyncTask(String url, String jsonParams) {
			this.mUrl = url;
			this.jsonParams = jsonParams;
		}
		@Override
		public void runInBackground() {

			NetUtils.loadHttpData(mUrl, jsonParams, new NetCallBack() {

				@Override
				public void onSuccess(HttpResponse response) {
					try {
						result = EntityUtils.toString(response.getEntity());
						Logger.i(TAG, "SearchResult:" + result);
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
			// The dialog is closed whether or not a result arrived, so a failed request does not
			// leave it showing.
			pd.dismiss();
			if (!TextUtils.isEmpty(result)) {
				procJsonString(result);
			}

		}

	}
}
