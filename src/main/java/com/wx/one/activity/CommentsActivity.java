/*
 * Shows one doctor's reviews as a paged list with pull-to-refresh and load-more. The doctor id
 * comes from the intent, and initViews shows the loading dialog and asks for page 0. loadComments
 * sends the current page and advances it, setting isLoadMore for any page after the first.
 * CommentsCallback then clears or keeps comments, appends one DoctorComment per JSON object,
 * refreshes the adapter and stops the indicators, showing an empty-list text when nothing is left.
 * Refresh and load-more also post a task that stops the indicators two seconds later.
 */
package com.wx.one.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.wx.one.R;
import com.wx.one.adapter.CommentAdapter;
import com.wx.one.base.BaseActivity;
import com.wx.one.bean.BaseBean;
import com.wx.one.bean.DoctorComment;
import com.wx.one.callback.HttpCallback;
import com.wx.one.util.ApiUrls;
import com.wx.one.util.CommonUtils;
import com.wx.one.util.DialogUtil;
import com.wx.one.util.HttpUtil;
import com.wx.one.widget.xlistview.XListView;
import com.wx.one.widget.xlistview.XListView.XListViewListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class CommentsActivity extends BaseActivity implements XListViewListener {

	private View contentView;

	XListView listView;
	/**
	 * Created before the adapter, which wraps this same list; CommentsCallback changes it in
	 * place.
	 */
	ArrayList<DoctorComment> comments;
	CommentAdapter adapter;
	private Dialog loadingDialog;
	private String doctorId;
	/**
	 * Next page to ask for; advanced by loadComments and reset by onRefresh.
	 */
	private int pageIndex = 0;
	private Handler handler = new Handler();
	/**
	 * Set by loadComments: false when page 0 was sent, so the callback clears old reviews first.
	 */
	boolean isLoadMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView = View.inflate(this, R.layout.view_common_xlist, null);
		setContentView(contentView);
		// Must be read before initViews, which sends the first request with it.
		doctorId = getIntent().getStringExtra("DoctorId");
		initViews();
	}

	private void initViews() {
		comments = new ArrayList<>();
		initTitle();
		title_name.setText(R.string.mine_text28);
		listView = (XListView) CommonUtils.getView(contentView, R.id.xlist);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		listView.setFooterDividersEnabled(false);
		listView.setDivider(null);
		adapter = new CommentAdapter(this, comments);
		listView.setAdapter(adapter);
		loadingDialog = DialogUtil.createLoadingDialog(this);
		loadingDialog.show();
		loadComments();
	}

	@Override
	public void onRefresh() {
		// Asking for page 0 again makes the response replace the list.
		pageIndex = 0;
		loadComments();
		handler.postDelayed(new CommentsRefreshTask(this), 2000);
	}

	@Override
	public void onLoadMore() {
		loadComments();
		handler.postDelayed(new CommentsLoadMoreTask(this), 2000);
	}

	void stopRefreshAndLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	private void loadComments() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The page sent is the value before the increment; the first request sends 0 and leaves 1.
		params.put("index", pageIndex++);
		params.put("count", 10);
		params.put("doctorid", doctorId);
		String url = ApiUrls.evaluationBaseUrl + "GetDoctorEvaluations";
		// Sending page 0 leaves pageIndex 1 (false); sending page 1 leaves 2 (true).
		isLoadMore = pageIndex > 1;
		HttpUtil.post(url, params, createCallback(), loadingDialog);
	}

	private HttpCallback createCallback() {
		return new CommentsCallback(this);
	}

	/** A page of reviews: the first page replaces the list, later ones add to it. */
	static final class CommentsCallback extends HttpCallback {
		private final CommentsActivity activity;

		CommentsCallback(CommentsActivity activity) {
			super(activity);
			this.activity = activity;
		}

		@Override
		protected void onSuccess(BaseBean baseBean) {
			if (!activity.isLoadMore) {
				activity.comments.clear();
			}
			JSONArray arr = baseBean.getJSONArray();
			// A missing array adds nothing, so after a first page the list stays empty.
			for (int i = 0; arr != null && i < arr.length(); i++) {
				activity.comments.add(new DoctorComment(arr.optJSONObject(i)));
			}
			activity.adapter.notifyDataSetChanged();
			// A response stops the indicators at once; the delayed task stops them again later.
			activity.stopRefreshAndLoad();
			// Checked after appending, so the text appears only when no review at all is held.
			if (activity.comments.isEmpty()) {
				CommonUtils.showEmptyText(activity, activity.listView, activity.getString(R.string.comments_none));
			}
		}

		@Override
		public void onFailure(String error) {
			// Shared error handling runs first, then the indicators are stopped so they do not
			// keep spinning.
			super.onFailure(error);
			activity.stopRefreshAndLoad();
		}
	}

	/** Stops the pull-to-refresh header once the first page had time to arrive. */
	static final class CommentsRefreshTask implements Runnable {
		private final CommentsActivity activity;

		CommentsRefreshTask(CommentsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.stopRefreshAndLoad();
		}
	}

	/** Stops the loading footer once the next page had time to arrive. */
	static final class CommentsLoadMoreTask implements Runnable {
		private final CommentsActivity activity;

		CommentsLoadMoreTask(CommentsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.stopRefreshAndLoad();
		}
	}
}
