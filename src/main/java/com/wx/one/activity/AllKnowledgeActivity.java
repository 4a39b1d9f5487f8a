/*
 * Shows a paged list of knowledge articles from the server, with pull-to-refresh and load-more.
 * onCreate builds the list and then shows the loading dialog and asks for page 0. requestNews
 * sends the current page index and advances it, and records whether the page is a follow-up page.
 * NewsCallback uses that flag to replace or extend knowledgeItems, and updateAdapter creates the
 * adapter on first data and notifies it afterwards. Refresh and load-more indicators are stopped
 * by tasks posted two seconds later, whether or not a response has arrived.
 */
package com.wx.one.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.wx.one.R;
import com.wx.one.activity.other.NesDetailActivity;
import com.wx.one.adapter.KnowledgeAdapter;
import com.wx.one.base.BaseActivity;
import com.wx.one.bean.BaseBean;
import com.wx.one.bean.KnowledgeItemInfo;
import com.wx.one.callback.HttpCallback;
import com.wx.one.util.ApiUrls;
import com.wx.one.util.CommonUtils;
import com.wx.one.util.DialogUtil;
import com.wx.one.util.HttpUtil;
import com.wx.one.widget.xlistview.XListView;
import com.wx.one.widget.xlistview.XListView.XListViewListener;

import java.util.ArrayList;
import java.util.HashMap;

public class AllKnowledgeActivity extends BaseActivity implements OnItemClickListener,
		XListViewListener {

	/**
	 * Filled only by NewsCallback; the adapter wraps this same list, so changes show after
	 * notifyDataSetChanged.
	 */
	ArrayList<KnowledgeItemInfo> knowledgeItems = new ArrayList<>();
	private View contentView;

	private Dialog loadingDialog;
	XListView listView;
	/**
	 * Index of the next page to ask for; requestNews advances it after each request and onRefresh
	 * puts it back to 0.
	 */
	private int pageIndex = 0;
	private final int pageSize = 10;
	private KnowledgeAdapter adapter;
	private Handler handler = new Handler();
	/**
	 * True when the request just sent was for a page after the first; NewsCallback reads it to
	 * decide between clearing and appending.
	 */
	boolean isLoadMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView = View.inflate(this, R.layout.view_common_xlist, null);
		setContentView(contentView);
		initViews();
		startLoading();
	}

	private void startLoading() {
		// The dialog is created in initViews, so onCreate must call initViews before this.
		loadingDialog.show();
		requestNews();
	}

	private void initViews() {
		initTitle();
		title_name.setText(R.string.main_text16);
		listView = (XListView) CommonUtils.getView(contentView, R.id.xlist);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
		listView.setFooterDividersEnabled(false);
		loadingDialog = DialogUtil.createLoadingDialog(this);
	}

	@Override
	public void onRefresh() {
		// Going back to page 0 makes the next response replace the list instead of extending it.
		pageIndex = 0;
		requestNews();
		// The indicator is stopped after a fixed 2000 ms, independent of when the response comes.
		handler.postDelayed(new RefreshTask(this), 2000);
	}

	@Override
	public void onLoadMore() {
		requestNews();
		handler.postDelayed(new LoadMoreTask(this), 2000);
	}

	void stopRefreshAndLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list's first row is not an article, so 1 is subtracted; for example, a tap at
		// position 1 opens knowledgeItems index 0.
		KnowledgeItemInfo item = knowledgeItems.get(position - 1);
		Intent intent = new Intent(this, NesDetailActivity.class);
		intent.putExtra("articleID", "" + item.getIds());
		startActivity(intent);
	}

	final void requestNews() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Post-increment sends the old value; the first call sends 0 and leaves pageIndex at 1.
		params.put("index", pageIndex++);
		params.put("count", pageSize);
		String url = ApiUrls.newsBaseUrl + "GetPushNews";
		// Read after the increment: sending page 0 leaves pageIndex 1, so this is false; sending
		// page 1 leaves 2, so it is true.
		isLoadMore = pageIndex > 1;
		HttpUtil.post(url, params, createCallback(), loadingDialog);
	}

	private HttpCallback createCallback() {
		return new NewsCallback(this);
	}

	final void updateAdapter() {
		// The adapter is made on the first successful page, not in onCreate.
		if (adapter == null) {
			adapter = new KnowledgeAdapter(this, knowledgeItems);
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/** A page of news: the first page (index 0) replaces the list, later pages add to it. */
	static class NewsCallback extends HttpCallback {
		private final AllKnowledgeActivity activity;

		NewsCallback(AllKnowledgeActivity activity) {
			super(activity);
			this.activity = activity;
		}

		@Override
		protected void onSuccess(BaseBean bean) {
			if (!activity.isLoadMore) {
				activity.knowledgeItems.clear();
			}
			// Each page's items are parsed from the response and appended after any kept items.
			activity.knowledgeItems.addAll(bean.getArrayList(KnowledgeItemInfo.class));
			activity.updateAdapter();
		}
	}

	/** Stops the pull-to-refresh indicator. */
	static class RefreshTask implements Runnable {
		private final AllKnowledgeActivity activity;

		RefreshTask(AllKnowledgeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.stopRefreshAndLoad();
		}
	}

	/** Stops the load-more indicator. */
	static class LoadMoreTask implements Runnable {
		private final AllKnowledgeActivity activity;

		LoadMoreTask(AllKnowledgeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.stopRefreshAndLoad();
		}
	}
}
