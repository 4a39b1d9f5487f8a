/*
 * Searches knowledge articles by keyword and lists the hits; tapping a hit opens it in
 * ArticleActivity. A search can start from the right-hand button, the magnifier or the keyboard's
 * enter. Each goes through search(), which posts a request built from the keyword and knwclassid
 * as a TaskEngine task, and the reply ends in procJsonString. mResultList is created once and
 * shared with the adapter; the adapter is made on the first reply and only notified after that.
 * The progress dialog is shown in search() and dismissed in the task's UI step, whatever the
 * outcome.
 */
package com.wx.one.fragment.other;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wx.base.HttpCache;
import com.wx.base.JsonUtil;
import com.wx.one.R;
import com.wx.one.activity.ArticleActivity;
import com.wx.one.adapter.KnowledgeAdapter;
import com.wx.one.base.BaseOtherFragment;
import com.wx.one.data.RequestJson;
import com.wx.one.inter.NetCallBack;
import com.wx.one.util.CommonUtils;
import com.wx.one.util.Logger;
import com.wx.one.util.NetUtils;
import com.wx.one.util.UIUtils;
import com.wx.one.util.net.TaskEngine;
import com.wx.one.util.net.UITask;


import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索知识库：输入关键字，按标题查询知识库文章，结果列在下方，点击打开文章。
 * 可选 extra knwclassid 限定分类，缺省为 0（全部分类）。
 */
public class SearchKnowFragment extends BaseOtherFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private View view;
	private EditText et_search_text;
	private TextView tv_cancel;
	private ImageView iv_search;
	private ListView lv_result;
	private ProgressDialog pd;
	/** 结果列表，Adapter 持有同一个对象，只能原地修改 */
	private ArrayList<JSONObject> mResultList;
	private KnowledgeAdapter mAdapter;
	private int knwclassid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mResultList = new ArrayList<JSONObject>();
		// Read once here, so every search in this screen uses the class the activity was opened
		// with.
		knwclassid = mContext.getIntent().getIntExtra("knwclassid", 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_search, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected void initView() {
		et_search_text = (EditText) getView(view, R.id.et_search_text);
		tv_cancel = (TextView) getView(view, R.id.tv_cancel);
		iv_search = (ImageView) getView(view, R.id.iv_search);
		// The results are shown in the list whose id is lv_search_history.
		lv_result = (ListView) getView(view, R.id.lv_search_history);
		pd = UIUtils.getProgressDialog(mContext, "");

		et_search_text.setHint(R.string.zhishiku_ku);
		tv_cancel.setText("取消");
		tv_cancel.setOnClickListener(this);
		// 放大镜图标可有可无，有就也能点它搜索
		if (iv_search != null) {
			iv_search.setOnClickListener(this);
		}
		lv_result.setOnItemClickListener(this);

		// 有内容时右侧按钮是“搜索”，否则是“取消”
		et_search_text.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The label is more than a hint: onClick compares it with "搜索" to choose between
				// searching and closing, so both strings must stay identical.
				tv_cancel.setText(s.toString().trim().isEmpty() ? "取消" : "搜索");
			}
		});
		// 软键盘的回车也执行搜索
		et_search_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// event is null when the keyboard's action button fires, so that case searches
				// too. A hardware enter searches only on ACTION_DOWN, which keeps the matching
				// ACTION_UP from starting a second search. Returning true consumes the action.
				if (event == null || (event.getAction() == KeyEvent.ACTION_DOWN
						&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					search();
					return true;
				}
				return false;
			}
		});
	}

	@Override
	protected void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			// Whitespace-only input leaves the label at "取消", so the button closes the screen
			// instead of running a search that search() would reject anyway.
			if ("搜索".equals(tv_cancel.getText().toString())) {
				search();
			} else {
				mContext.finish();
			}
			break;
		case R.id.iv_search:
			search();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position counts header views, so they are subtracted to index mResultList. With one
		// header, position 1 maps to element 0.
		JSONObject article = mResultList.get(position - lv_result.getHeaderViewsCount());
		Intent intent = new Intent(mContext, ArticleActivity.class);
		intent.putExtra("catalog", "knowledge");
		intent.putExtra("articleID", article.optString("id"));
		startActivity(intent);
	}

	/**
	 * 关键字不能为空白；查询第一页
	 */
	private void search() {
		String key = et_search_text.getText().toString().trim();
		// Blank input returns before the dialog is shown, so no dialog can be left open.
		if (key.isEmpty()) {
			return;
		}
		// The network check also comes before pd.show(), for the same reason.
		if (!CommonUtils.isNetworkAvailable(mContext)) {
			CommonUtils.showT(R.string.common_network);
			return;
		}
		Logger.i(TAG, "search: " + key + "  classid=" + knwclassid);
		pd.show();
		RequestJson reqJsonBuilder = new RequestJson();
		JSONObject req = reqJsonBuilder.buildKBListReq(0, knwclassid, key);
		String url = HttpCache.getUrl(HttpCache.APITYPE.KBListApi);
		// The URL and body are fixed here; the task keeps its own copies, and later edits to the
		// text field do not change a request already submitted.
		TaskEngine.getInstance().submit(new AsyncSearchTask(url, req.toString()));
	}

	/**
	 * 有结果时替换列表；没有结果时清空列表并提示
	 */
	private void procJsonString(String jsonString) {
		JSONObject jobj = JsonUtil.parseJSONObject(jsonString);
		if (jobj == null) {
			Logger.i(TAG, "json格式错误");
			CommonUtils.showT("服务器返回数据格式错误1");
			return;
		}
		JSONArray arr = jobj.optJSONArray("Data");
		if (arr == null) {
			CommonUtils.showT("服务器返回数据格式错误2");
			return;
		}
		List<JSONObject> serverList = JsonUtil.toList(arr);
		// The list is cleared in place because the adapter holds this same object. A reply with an
		// empty Data array therefore empties the visible list and shows "没找到结果". A reply without
		// Data returns early and keeps the old results.
		mResultList.clear();
		if (serverList != null && serverList.size() > 0) {
			mResultList.addAll(serverList);
		} else {
			CommonUtils.showT("没找到结果");
		}
		// The adapter is created lazily on the first parsed reply; after that only
		// notifyDataSetChanged is needed, since the list object never changes.
		if (mAdapter == null) {
			mAdapter = new KnowledgeAdapter(mContext, mResultList);
			lv_result.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * result is written by the network callback and read in runInUIThread. It stays null if the
	 * request fails or the body cannot be read, and then the UI step only dismisses the dialog.
	 */
	private class AsyncSearchTask extends UITask {
		private final String mUrl;
		private final String jsonParams;
		private String result;

		public AsyncSearchTask(String url, String jsonParams) {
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
						Logger.i(TAG, "SearchResult:" + result);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(String msg) {
					// Failures are reported here with the server or network message; runInUIThread
					// shows nothing more for them.
					CommonUtils.showT(msg);
				}
			});
		}

		@Override
		public void runInUIThread() {
			pd.dismiss();
			// null and "" both skip parsing, so a failed request never reaches procJsonString.
			if (!TextUtils.isEmpty(result)) {
				procJsonString(result);
			}
		}
	}
}
