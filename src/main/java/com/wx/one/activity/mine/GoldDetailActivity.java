/*
 * Shows the account's money ledger as a paged, pull-to-refresh list grouped by month.
 * requestDetails sends the current pageIndex, then increments it, together with pageSize 10 to
 * moneyRecord; DetailsCallback replaces or extends details, and refreshAdapter redraws. Each month
 * row built by DetailAdapter holds a nested MyListView whose TallyAdapter shows every entry's day,
 * time, icon, title and signed amount. A refresh resets pageIndex to 0, and each pull posts a
 * two-second task that stops the loading indicators.
 */
package com.wx.one.activity.mine;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wx.one.R;
import com.wx.one.base.BaseActivity;
import com.wx.one.base.CommonBaseAdapter;
import com.wx.one.bean.BaseBean;
import com.wx.one.bean.GoldDetail;
import com.wx.one.callback.HttpCallback;
import com.wx.one.util.ApiUrls;
import com.wx.one.util.CommonUtils;
import com.wx.one.util.DateUtil2;
import com.wx.one.util.DialogUtil;
import com.wx.one.util.HttpUtil;
import com.wx.one.widget.MyListView;
import com.wx.one.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * user gold seeds detail page
 *
 */
public class GoldDetailActivity extends BaseActivity implements XListView.XListViewListener{
	XListView listView;
	private DetailAdapter adapter;
	/**
	 * Index of the next page to request; it is sent before being incremented, so it is 1 once the
	 * first request has gone out.
	 */
	private int pageIndex = 0;
	private final int pageSize = 10;
	/**
	 * Shared with DetailAdapter; the callback edits it in place rather than replacing it.
	 */
	List<GoldDetail> details = new ArrayList<>();
	private Handler handler = new Handler();
	/**
	 * Computed after the increment. The first request sends 0 and leaves pageIndex at 1, so this
	 * is false; the next load-more sends 1 and leaves it at 2, so this is true.
	 */
	boolean isLoadMore;// if load next page, refresh list
	private Dialog loadingDialog;// wait loading dialog
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_common_xlist);
		initViews();
		initData(); 
	}


	/**
	 * init views
	 */
	private void initViews(){
		initTitle();
		title_name.setText(R.string.my_gold_text3);
		listView = (XListView) getView(R.id.xlist);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);	
		listView.setFooterDividersEnabled(false);
		loadingDialog = DialogUtil.createLoadingDialog(this);
	}

	private void initData() {
		requestDetails();
	}

	/*
	 * request user gold details
	 */
	private void requestDetails() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Post-increment: the value sent is the one held before this call.
		params.put("pageIndex", pageIndex++);
		params.put("pageSize", pageSize);

		String url = ApiUrls.WALLET_BASE + "moneyRecord";
		// Must be set before the request so DetailsCallback knows whether to clear the list first.
		isLoadMore = pageIndex > 1;
		HttpUtil.request(url, params, detailsCallback(),loadingDialog);
	}

	private HttpCallback detailsCallback() {
		return new DetailsCallback(this);
	}

	final void refreshAdapter() {
		if (adapter == null) {
			adapter = new DetailAdapter(this, details);
			listView.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onRefresh() {
		// Resetting to 0 makes the next request send page 0 with isLoadMore false, so the list is
		// replaced.
		pageIndex = 0;
		requestDetails();
		// delay 2 seconds to stop pull refresh
		handler.postDelayed(new RefreshTask(this) , 2000);
	}

	@Override
	public void onLoadMore() {
		// Sends the current pageIndex, so each load-more asks for the page after the last one
		// requested.
		requestDetails();
		// delay 2 seconds to stop loading more
		handler.postDelayed(new LoadMoreTask(this), 2000);		
	}

	/**
	 * stop list view loading process;
	 */
	final void stopLoading() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	/**
	 * An inner class, so it can reach the activity's strings through GoldDetailActivity.this.
	 */
	class DetailAdapter extends CommonBaseAdapter<GoldDetail> {
		public DetailAdapter(Context context, List<GoldDetail> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DetailHolder holder;
			// Rows are recycled: a new view and its holder are made only when no convertView is
			// offered; otherwise the holder stored in the tag is reused.
			if(convertView == null){
				convertView = View.inflate(mContext, R.layout.item_gold_detail, null);
				holder = new DetailHolder(convertView);
				convertView.setTag(holder);
			}else{
				holder = (DetailHolder) convertView.getTag();
			}
			GoldDetail detail = mList.get(position);
			holder.dateText.setText(detail.getDate());
			// The label is filled with the part of the month date before the first "/"; a date
			// "A/B" passes "A" to my_gold_text10.
			holder.labelText.setText(String.format(GoldDetailActivity.this.getString(R.string.my_gold_text10), detail.getDate().split("/")[0]));
			List<GoldDetail.TallyEntity> tally = detail.getTally();
			// A fresh TallyAdapter is built on each bind; a null or empty tally hides the nested
			// list.
			if (CommonUtils.isNotEmpty(tally)) {
				TallyAdapter tallyAdapter = new TallyAdapter(mContext, tally);
				holder.tallyList.setAdapter(tallyAdapter);
				holder.tallyList.setVisibility(View.VISIBLE);
			}else{
				holder.tallyList.setVisibility(View.GONE);
			}
			return convertView;
		}


		class DetailHolder{
			TextView dateText,labelText;
			MyListView tallyList;

			public DetailHolder(View convertView) {
				dateText = (TextView) getViewById(convertView, R.id.igd_tv_time1);
				labelText = (TextView) getViewById(convertView, R.id.igd_tv_time2);
				tallyList = (MyListView) getViewById(convertView, R.id.igd_lv);
			}
		}
	}

	class TallyAdapter extends CommonBaseAdapter<GoldDetail.TallyEntity>{

		public TallyAdapter(Context context, List<GoldDetail.TallyEntity> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TallyHolder holder;
			if(convertView == null){
				convertView = View.inflate(mContext, R.layout.item_gold_details, null);
				holder = new TallyHolder(convertView);
				convertView.setTag(holder);
			}else{
				holder = (TallyHolder) convertView.getTag();
			}
			GoldDetail.TallyEntity tallyEntity = mList.get(position);
			// createdate is read as milliseconds since the epoch, which is what new Date(long)
			// expects.
			long date = tallyEntity.getCreatedate();
			// Formatting with "MM-dd HH:mm" and splitting on the single space gives the day part
			// in [0] and the time part in [1].
			String[] dayAndTime = DateUtil2.format(new Date(date), "MM-dd HH:mm").split(" ");
			holder.dateText.setText(dayAndTime[0]);
			holder.timeText.setText(dayAndTime[1]);

			String title = tallyEntity.getTitle();
			// Keywords are tested in this order and the first match sets both the background and
			// the single character; a title with none of them leaves the icon view unchanged.
			if(title.contains("签约")){
				holder.iconText.setBackgroundResource(R.drawable.mygold_bg_yellow);
				holder.iconText.setText("签");
			}else if(title.contains("打赏")){
				holder.iconText.setBackgroundResource(R.drawable.mygold_bg_orange);
				holder.iconText.setText("赏");
			}else if (title.contains("充值")) {
				holder.iconText.setBackgroundResource(R.drawable.mygold_bg_blue);
				holder.iconText.setText("充");
			}else if (title.contains("预约")) {
				holder.iconText.setBackgroundResource(R.drawable.mygold_bg_blue);
				holder.iconText.setText("预");
			}
			
			holder.titleText.setText(title);
			double value = tallyEntity.getValue();
			// %s prints the double through its toString, so 5 shows as "5.0".
			holder.moneyText.setText(String.format("%s", value));
			// Positive amounts are blue; zero and negative amounts are red.
			holder.moneyText.setTextColor(value > 0 ? GoldDetailActivity.this.getResources().getColor(R.color.blue_text) : GoldDetailActivity.this.getResources().getColor(R.color.red));
			return convertView;
		}
		class TallyHolder{
			TextView dateText,timeText,iconText,titleText,moneyText;

			public TallyHolder(View convertView) {
				dateText = (TextView) getViewById(convertView, R.id.igds_tv_time);
				timeText = (TextView) getViewById(convertView, R.id.igds_tv_time1);
				iconText = (TextView) getViewById(convertView, R.id.igds_tv_icon);
				titleText = (TextView) getViewById(convertView, R.id.igds_tv_title);
				moneyText = (TextView) getViewById(convertView, R.id.igds_tv_money);
			}
		}
	}

	/**
	 * A page of the ledger, grouped by month: the first page replaces the list, a later page adds
	 * to it (its first month joining the last one shown when they are the same).
	 */
	static class DetailsCallback extends HttpCallback {
		private final GoldDetailActivity activity;

		DetailsCallback(GoldDetailActivity activity) {
			super(activity);
			this.activity = activity;
		}

		@Override
		protected void onSuccess(BaseBean bean) {
			List<GoldDetail> page = bean.getArrayList(GoldDetail.class);
			List<GoldDetail> details = activity.details;
			// A first page or a refresh empties the list before the new months are added.
			if (!activity.isLoadMore) {
				details.clear();
			}
			// When the page's first month equals the last month shown, the new entries join that
			// month. With months X and Y shown and a page holding Y and Z, Y's tally grows and
			// only Z is added as a new row.
			if (!page.isEmpty() && !details.isEmpty() && details.get(details.size() - 1).getDate().equals(page.get(0).getDate())) {
				// page.remove(0) drops the merged month from the page, so the addAll below does
				// not add it twice.
				details.get(details.size() - 1).getTally().addAll(page.remove(0).getTally());
			}
			details.addAll(page);
			activity.refreshAdapter();
		}
	}

	/**
	 * Posted by onRefresh; it stops the indicators after two seconds whether or not the response
	 * has arrived.
	 */
	static class RefreshTask implements Runnable {
		private final GoldDetailActivity activity;

		RefreshTask(GoldDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.stopLoading();
		}
	}

	/**
	 * Posted by onLoadMore; its body is the same as that of RefreshTask.
	 */
	static class LoadMoreTask implements Runnable {
		private final GoldDetailActivity activity;

		LoadMoreTask(GoldDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.stopLoading();
		}
	}
}
