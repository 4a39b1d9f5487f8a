/*
 * Silver-coin screen with three tabs: exchange, gain and details. The "silver" extra is shown as
 * text, and the "flag" extra picks the opening tab. Each tab method toggles the three layouts and
 * the header views and recolors the tab labels. The gain tab reloads the task list each time it
 * opens. The details tab loads the ledger one page at a time through the XListView's
 * pull-to-refresh and load-more. taskList, detailList and pageIndex are shared with the static
 * callbacks, which fill the lists in place and refresh their adapters.
 */
package com.wx.one.activity.mine;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.wx.one.R;
import com.wx.one.activity.VaccineManageActivity;
import com.wx.one.activity.launcher.SignInActivity;
import com.wx.one.activity.mainfragment.SelectAddBabyActivity;
import com.wx.one.activity.servicefragment.OnlineAdvisoryEditActivity;
import com.wx.one.adapter.DetailAdapter;
import com.wx.one.adapter.TaskAdapter;
import com.wx.one.base.BaseActivity;
import com.wx.one.bean.BaseBean;
import com.wx.one.bean.IntegralTaskBean;
import com.wx.one.bean.UserInfo;
import com.wx.one.callback.HttpCallback;
import com.wx.one.util.ApiUrls;
import com.wx.one.util.CommonUtils;
import com.wx.one.util.DialogUtil;
import com.wx.one.util.HttpUtil;
import com.wx.one.util.UserInfoManager;
import com.wx.one.widget.RoundedImageView;
import com.wx.one.widget.linearlv.LinearListView;
import com.wx.one.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的银币界面
 */
public class MyIntegralActivity_new extends BaseActivity implements View.OnClickListener, LinearListView.OnItemClickListener,
		XListView.IXListViewListener {

	private TextView exchangeText;
	private TextView gainSilverText;
	private TextView detailsText;
	private LinearLayout exchangeLayout;
	private LinearLayout gainLayout;
	private LinearLayout detailsLayout;
	private TextView silverValueText;
	private UserInfo userInfo;
	private TextView accountNameText;
	private RoundedImageView avatarImage;
	private TextView memberGradeText;
	private TextView gradeText;
	private RelativeLayout exchangeMoreRow;
	private RelativeLayout exchangeMoreRow1;
	private RelativeLayout exchangeMoreRow2;
	private LinearListView taskListView;
	/**
	 * Package-private so stopListRefresh can stop its indicators.
	 */
	XListView detailListView;

	private TaskAdapter taskAdapter;
	private DetailAdapter detailAdapter;
	private Dialog progressDialog;

	private View rootView;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Kept as received. The gain and details tabs format it into the header line in place of the
	 * name.
	 */
	private String silver;
	/**
	 * Chooses the opening tab: 1 exchange, 2 details, 3 gain; any other value keeps the look set
	 * by initViews.
	 */
	private int flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = View.inflate(this, R.layout.activity_myintegral_new, null);
		setContentView(rootView);
		Intent intent = getIntent();
		silver = intent.getStringExtra("silver");
		flag = intent.getIntExtra("flag", 0);
		initViews();
		initData();
	}

	private void initViews() {
		initTitle();

		title_name.setText(R.string.mine_text17);

		exchangeText = (TextView) getView(rootView, R.id.tv_silver_exchange);
		gainSilverText = (TextView) getView(rootView, R.id.tv_gain_silver);
		detailsText = (TextView) getView(rootView, R.id.tv_silver_details);
		exchangeLayout = (LinearLayout) getView(rootView, R.id.ll_silver_exchange);
		gainLayout = (LinearLayout) getView(rootView, R.id.ll_gain_silver);
		detailsLayout = (LinearLayout) getView(rootView, R.id.ll_silver_details);
		silverValueText = (TextView) getView(rootView, R.id.tv_silver_value);
		accountNameText = (TextView) getView(rootView, R.id.tv_account_name);
		avatarImage = (RoundedImageView) getView(rootView, R.id.iv_integral);
		memberGradeText = (TextView) getView(rootView, R.id.tv_menber_grade);
		gradeText = (TextView) getView(rootView, R.id.tv_grade);
		exchangeMoreRow = (RelativeLayout) getView(rootView, R.id.rl_integral_exchange_more);
		exchangeMoreRow1 = (RelativeLayout) getView(rootView, R.id.rl_integral_exchange_more1);
		exchangeMoreRow2 = (RelativeLayout) getView(rootView, R.id.rl_integral_exchange_more2);

		taskListView = (LinearListView) getView(rootView, R.id.lv_gain_silver_task);
		taskListView.setOnItemClickListener(this);

		detailListView = (XListView) getView(rootView, R.id.lv_gain_silver_details);
		// Both pull-down refresh and pull-up load-more end up in loadTally.
		detailListView.setPullLoadEnable(true);
		detailListView.setPullRefreshEnable(true);
		detailListView.setXListViewListener(this);
		detailListView.setFooterDividersEnabled(false);
		detailListView.setDivider(null);

		progressDialog = DialogUtil.createProgressDialog(this);
		// The exchange label starts highlighted, matching the layout shown when flag selects no
		// tab.
		exchangeText.setTextColor(getResources().getColor(R.color.mine_top));
		bindClickListeners();
	}

	private void initData() {
		// Both lists are created before any tab opens, because the callbacks and adapters fill
		// these same instances.
		taskList = new ArrayList<>();
		detailList = new ArrayList<>();
		// 显示银币值
		silverValueText.setText(silver);
		// 显示用户信息
		userInfo = UserInfoManager.getUserInfo();
		// The account name comes from the cached profile, formatted into mine_text61.
		accountNameText.setText(String.format(getString(R.string.mine_text61), userInfo.getName()));
		imageLoader.displayImage(userInfo.getPicpath(), avatarImage, options);

		// 按flag显示对应标签
		switch (flag) {
		case 1:
			showExchangeTab();
			break;
		case 2:
			showDetailsTab();
			break;
		case 3:
			showGainTab();
			break;

		default:
			break;
		}
	}

	private void bindClickListeners() {
		exchangeText.setOnClickListener(this);
		gainSilverText.setOnClickListener(this);
		detailsText.setOnClickListener(this);
		exchangeMoreRow.setOnClickListener(this);
		exchangeMoreRow1.setOnClickListener(this);
		exchangeMoreRow2.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_silver_exchange:
			showExchangeTab();
			break;

		case R.id.tv_gain_silver:
			showGainTab();
			break;

		case R.id.tv_silver_details:
			showDetailsTab();
			break;

		// The three exchange rows only show the common_not_realse toast.
		case R.id.rl_integral_exchange_more:
			CommonUtils.showToast(R.string.common_not_realse);
			break;

		case R.id.rl_integral_exchange_more1:
			CommonUtils.showToast(R.string.common_not_realse);
			break;

		case R.id.rl_integral_exchange_more2:
			CommonUtils.showToast(R.string.common_not_realse);
			break;

		default:
			break;
		}
	}

	/** 显示兑换标签 */
	private void showExchangeTab() {
		// 显示用户信息
		accountNameText.setText(String.format(getString(R.string.mine_text61, userInfo.getName())));
		gradeText.setVisibility(View.VISIBLE);
		memberGradeText.setVisibility(View.VISIBLE);
		// 显示银币值
		silverValueText.setVisibility(View.VISIBLE);
		exchangeLayout.setVisibility(View.VISIBLE);
		gainLayout.setVisibility(View.GONE);
		detailsLayout.setVisibility(View.GONE);
		exchangeText.setTextColor(getResources().getColor(R.color.mine_top));
		gainSilverText.setTextColor(getResources().getColor(R.color.m32));
		detailsText.setTextColor(getResources().getColor(R.color.m32));
	}

	/** 显示获得标签 */
	private void showGainTab() {
		// 显示用户信息
		accountNameText.setText(String.format(getString(R.string.mine_text83), silver));
		// 不显示银币值
		silverValueText.setVisibility(View.GONE);
		exchangeLayout.setVisibility(View.GONE);
		gainLayout.setVisibility(View.VISIBLE);
		detailsLayout.setVisibility(View.GONE);
		// INVISIBLE keeps the grade views' space in the header, so the layout does not shift
		// between tabs.
		gradeText.setVisibility(View.INVISIBLE);
		memberGradeText.setVisibility(View.INVISIBLE);
		exchangeText.setTextColor(getResources().getColor(R.color.m32));
		gainSilverText.setTextColor(getResources().getColor(R.color.mine_top));
		detailsText.setTextColor(getResources().getColor(R.color.m32));

		// Each visit to this tab requests the full task list again.
		loadAllTasks();
	}

	/** 显示明细标签 */
	private void showDetailsTab() {
		// 显示用户信息
		accountNameText.setText(String.format(getString(R.string.mine_text83), silver));
		// 不显示银币值
		silverValueText.setVisibility(View.GONE);
		exchangeLayout.setVisibility(View.GONE);
		gainLayout.setVisibility(View.GONE);
		detailsLayout.setVisibility(View.VISIBLE);
		gradeText.setVisibility(View.INVISIBLE);
		memberGradeText.setVisibility(View.INVISIBLE);
		exchangeText.setTextColor(getResources().getColor(R.color.m32));
		gainSilverText.setTextColor(getResources().getColor(R.color.m32));
		detailsText.setTextColor(getResources().getColor(R.color.mine_top));

		// Shown here and also handed to requestWithDialog inside loadTally.
		progressDialog.show();
		loadTally();
	}

	private void loadAllTasks() {
		HashMap<String, Object> params = new HashMap<>();
		HttpUtil.request(ApiUrls.TASK_URL + "allUserTasks", params, createTasksCallback());
	}

	private HttpCallback createTasksCallback() {
		return new TasksCallback(this);
	}

	List<IntegralTaskBean> taskList;

	/**
	 * The first call creates the adapter on taskList; later calls only notify it. This works
	 * because TasksCallback refills the same list instance.
	 */
	final void refreshTaskList() {
		if (taskAdapter == null) {
			taskAdapter = new TaskAdapter(this, taskList);
			taskListView.setAdapter(taskAdapter);
		} else {
			taskAdapter.notifyDataSetChanged();
		}

	}

	/** 查看流水 */
	private void loadTally() {
		HashMap<String, Object> params = new HashMap<>();
		params.put("pageSize", 10);
		// Sends the current index, then increments it. After onRefresh, 0 is sent and pageIndex
		// becomes 1; the next load-more sends 1 and leaves 2.
		params.put("pageIndex", pageIndex++);
		String url = ApiUrls.USER_SERVICE_URL + "userTally";
		// True only after the second page is requested, e.g. pageIndex 1 gives false and 2 gives
		// true.
		hasMore = pageIndex > 1;
		HttpUtil.requestWithDialog(url, params, createTallyCallback(), progressDialog);
	}

	private HttpCallback createTallyCallback() {
		return new TallyCallback(this);
	}

	List<IntegralTaskBean> detailList;

	final void refreshDetailList() {
		if (detailAdapter == null) {
			detailAdapter = new DetailAdapter(this, detailList);
			detailListView.setAdapter(detailAdapter);
		} else {
			detailAdapter.notifyDataSetChanged();
		}
	}

	final void stopListRefresh() {
		detailListView.stopRefresh();
		detailListView.stopLoadMore();
	}

	private int pageSize = 5;
	private int pageOffset = 0;
	private int pageIndex = 0;

	@Override
	public void onRefresh() {
		// Resetting to 0 makes the next request the first page, which TallyCallback treats as a
		// replacement.
		pageIndex = 0;
		loadTally();
		// The refresh indicator is stopped by a timer two seconds later, whether or not the reply
		// has arrived.
		handler.postDelayed(new StopRefreshTask(this), 2000);
	}

	@Override
	public void onLoadMore() {
		loadTally();
		handler.postDelayed(new StopLoadMoreTask(this), 2000);
	}

	boolean hasMore = false;
	private Handler handler = new Handler();

	@Override
	public void onItemClick(LinearListView parent, View view, int position, long id) {
		// The task id decides which screen opens; ids other than 0 to 5 do nothing.
		switch (taskList.get(position).getTaskid()) {
		case 0:
			// 签到
			startActivity(new Intent(this, SignInActivity.class));
			break;
		case 1:
			// 完成资料
			startActivity(new Intent(this, MyInfoActivity.class));
			break;
		case 2:
			// 添加宝宝
			startActivity(new Intent(this, SelectAddBabyActivity.class));
			break;
		case 3:
			// 完成问卷
			startActivity(new Intent(this, UserServeyActivity.class));
			break;
		case 4:
			// 首次在线咨询
			startActivity(new Intent(this, OnlineAdvisoryEditActivity.class));
			break;
		case 5:
			// 完成疫苗接种
			startActivity(new Intent(this, VaccineManageActivity.class));
			break;

		default:
			break;
		}
	}

	/** The tasks and whether each is done. */
	static class TasksCallback extends HttpCallback {
		private final MyIntegralActivity_new activity;

		TasksCallback(MyIntegralActivity_new activity) {
			super(activity);
			this.activity = activity;
		}

		@Override
		protected void onSuccess(BaseBean bean) {
			// The list is cleared and refilled in place, keeping the instance the adapter holds.
			activity.taskList.clear();
			activity.taskList.addAll(bean.getArrayList(IntegralTaskBean.class));
			activity.refreshTaskList();
		}
	}

	/** A page of the silver-coin ledger: the first page replaces the list, later pages add to it. */
	static class TallyCallback extends HttpCallback {
		private final MyIntegralActivity_new activity;

		TallyCallback(MyIntegralActivity_new activity) {
			super(activity);
			this.activity = activity;
		}

		@Override
		protected void onSuccess(BaseBean bean) {
			// pageIndex has already been incremented when the reply arrives. After a first-page
			// request it is 1, so the list is cleared; at 2 or more the page is appended.
			if (activity.pageIndex <= 1) {
				activity.detailList.clear();
			}
			activity.detailList.addAll(bean.getArrayList(IntegralTaskBean.class));
			activity.refreshDetailList();
		}
	}

	/**
	 * StopRefreshTask and StopLoadMoreTask both call stopListRefresh, which ends both indicators.
	 */
	static class StopRefreshTask implements Runnable {
		private final MyIntegralActivity_new activity;

		StopRefreshTask(MyIntegralActivity_new activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.stopListRefresh();
		}
	}

	static class StopLoadMoreTask implements Runnable {
		private final MyIntegralActivity_new activity;

		StopLoadMoreTask(MyIntegralActivity_new activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.stopListRefresh();
		}
	}
}
