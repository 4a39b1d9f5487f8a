/*
 * Lists the user's discount coupons in a pull-to-refresh XListView. When it is started with a
 * positive "fromTag" extra, tapping a row returns that coupon to the caller. Every fetch goes to
 * userCoupons and lands in the shared coupons list through CouponsCallback, which clears the list
 * first unless isLoadMore is set; refreshAdapter then creates the adapter on first use and only
 * notifies it afterwards. A long press opens a confirm dialog whose yes button calls deleteCoupon,
 * and DeleteCouponCallback drops that row on success. Each pull also posts a two-second task that
 * stops the list's loading indicators.
 */
package com.wx.one.activity.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.wx.one.R;
import com.wx.one.adapter.CouponAdapter;
import com.wx.one.base.BaseActivity;
import com.wx.one.bean.BaseBean;
import com.wx.one.bean.DiscountCouponInfo;
import com.wx.one.callback.HttpCallback;
import com.wx.one.util.ApiUrls;
import com.wx.one.util.CommonUtils;
import com.wx.one.util.DialogUtil;
import com.wx.one.util.HttpUtil;
import com.wx.one.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Discount coupon list and Pick mode activity
 *
 */
public class DiscountCouponActivity extends BaseActivity implements AdapterView.OnItemClickListener,XListView.XListViewListener{
	XListView listView;// list view 
	ArrayList<DiscountCouponInfo> coupons;// coupons list
	private  CouponAdapter adapter = null;// coupons list adapter
	private Dialog loadingDialog;// wait loading diaglog

	/**
	 * Set to 0 by onRefresh; requestCoupons marks a fetch as loading more only when this is above
	 * 1. It is not sent with the request.
	 */
	private int pageIndex = 0;
	/**
	 * Created with the activity, so the delayed stop tasks run on the main thread, where the list
	 * view may be touched.
	 */
	private Handler handler = new Handler();
	boolean isLoadMore = false;// if load next page, refresh list
	/**
	 * True when the caller asked to pick a coupon; only onItemClick reads it.
	 */
	private boolean pickMode;// if this page is entry pick
	private View rootView;//this page root view
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = View.inflate(this, R.layout.activity_discount_coupon, null);
		setContentView(rootView);
		initViews();
		initData();
	}
	
	/**
	 * init view
	 */
	private void initViews(){
		//init title
		initTitle();
		title_name.setText(R.string.mine_text67);
		//init list view
		listView = (XListView) getView(rootView, R.id.lv_discountt_coupon_list);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);	
		listView.setOnItemClickListener(this); 
		listView.setFooterDividersEnabled(false);
		listView.setDivider(null);
		CommonUtils.setupListView(this, listView, 1);
		// create wait loading dialog
		loadingDialog = DialogUtil.createLoadingDialog(this);
	}
	/**
	 * init data
	 */
	private void initData(){
		// get vistor fromTag
		Intent intent = getIntent();
		if (intent != null) {
			// Any positive fromTag turns pick mode on; a missing extra or 0 leaves the screen in
			// browse mode.
			pickMode = intent.getIntExtra("fromTag", 0) > 0;
		}
		// The list must exist before the first request, because CouponsCallback fills it. The
		// adapter later wraps this same object, so clear and addAll show up after
		// notifyDataSetChanged.
		coupons = new ArrayList<DiscountCouponInfo>();// 优惠券列表
		loadCoupons();//加载优惠券列表数据
		listView.setOnItemLongClickListener(new CouponLongClickListener(this));
	}
	
	
	
	/**
	 * 获取优惠券列表数据
	 */
	private void loadCoupons(){
		requestCoupons();
	}
	/**
	 * refresh coupon adapter 更新
	 */
	final void refreshAdapter(){
		// On the first result the adapter is built around coupons and attached; later results only
		// notify it.
		if (adapter == null) {
			adapter = new CouponAdapter(this, coupons);
			listView.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
	}
	/**
	 * show the dialog to determine whether to delete users' coupon
	 */
	public void showDeleteDialog(final int position){
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle(R.string.common_toast);
		builder.setMessage(R.string.mine_text26);
		builder.setPositiveButton(R.string.common_yes, new DeleteConfirmListener(this, position));
		builder.setNegativeButton(R.string.common_no, new DeleteCancelListener(this));
		builder.create().show();
	}
	private void requestCoupons(){
		// No paging parameters are sent; each request asks for the user's coupons as a whole.
		HashMap<String,Object> params = new HashMap<String,Object>();
		String url = ApiUrls.COUPON_BASE + "userCoupons";
		// Set before the request so the callback knows whether to replace the list or append to
		// it.
		isLoadMore = pageIndex > 1;
		HttpUtil.request(url, params, couponsCallback(),loadingDialog);
	}
	private HttpCallback couponsCallback() {
		return new CouponsCallback(this);
	}

	final void deleteCoupon(int position) {
		HashMap<String,Object> params = new HashMap<String,Object>();
		// The coupon id is read at the moment the delete is confirmed, using the header-adjusted
		// index passed from the long press.
		params.put("id", coupons.get(position).getId());
		HttpUtil.request(ApiUrls.COUPON_BASE + "deleteUserCoupon", params, deleteCallback(position),loadingDialog);

	}

	private HttpCallback deleteCallback(int position) {
		return new DeleteCouponCallback(this, position);
	}
		
	@Override
	public void onRefresh() {
		// With pageIndex at 0, isLoadMore becomes false and the response replaces the whole list.
		pageIndex = 0;
		requestCoupons();
		// delay 2 seconds to stop pull refresh
		handler.postDelayed(new RefreshDelayTask(this) , 2000);
	}
	@Override
	public void onLoadMore() {
		// Whether the response is appended or replaces the list depends on pageIndex, as read in
		// requestCoupons.
		requestCoupons();
		// delay 2 seconds to stop loading more
		handler.postDelayed(new LoadMoreDelayTask(this), 2000);
	}

	/**
	 * stop list view loading process;
	 */
	final void stopLoading(){
		// Both indicators are stopped whichever pull started the task.
		listView.stopRefresh();
		listView.stopLoadMore();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// XListView puts a header row at position 0, so a tap on position 1 maps to coupons index
		// 0.
		position--;
		if (pickMode) {
			DiscountCouponInfo coupon = coupons.get(position);
			if(coupon != null){
				Intent data = new Intent();
				// The chosen coupon travels back under the "DiscountCouponInfo" key with
				// RESULT_OK.
				data.putExtra("DiscountCouponInfo", coupon);
				setResult(Activity.RESULT_OK, data);
			}else{
				// A null entry at that index returns RESULT_CANCELED instead.
				setResult(Activity.RESULT_CANCELED);
			}
			// Outside pick mode a tap has no effect.
			finish();
			return;
		}
	}
	
	

	/** The user's coupons. */
	static class CouponsCallback extends HttpCallback {
		private final DiscountCouponActivity activity;

		CouponsCallback(DiscountCouponActivity activity) {
			super(activity);
			this.activity = activity;
		}

		@Override
		protected void onSuccess(BaseBean bean) {
			if (!activity.isLoadMore) {
				activity.coupons.clear();
			}
			// The page is appended after the optional clear, so a refresh replaces the rows and a
			// load-more extends them.
			activity.coupons.addAll(bean.getArrayList(DiscountCouponInfo.class));
			activity.refreshAdapter();
		}
	}

	/** The coupon at position was deleted: it leaves the list. */
	static class DeleteCouponCallback extends HttpCallback {
		private final DiscountCouponActivity activity;
		private final int position;

		DeleteCouponCallback(DiscountCouponActivity activity, int position) {
			super(activity);
			this.activity = activity;
			this.position = position;
		}

		@Override
		protected void onSuccess(BaseBean bean) {
			// Removes by the index captured when the dialog was built, so the list must not have
			// been reloaded in between for the same coupon to go.
			activity.coupons.remove(position);
			activity.refreshAdapter();
			CommonUtils.showToast(bean.getMessage());
		}
	}

	/** A long press asks whether to delete the coupon (list positions count the header row). */
	static class CouponLongClickListener implements AdapterView.OnItemLongClickListener {
		private final DiscountCouponActivity activity;

		CouponLongClickListener(DiscountCouponActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// Subtracts one for the header row, matching onItemClick.
			activity.showDeleteDialog(position - 1);
			// Returning true consumes the long press, so no item click follows it.
			return true;
		}
	}

	static class DeleteConfirmListener implements DialogInterface.OnClickListener {
		private final DiscountCouponActivity activity;
		private final int position;

		DeleteConfirmListener(DiscountCouponActivity activity, int position) {
			this.activity = activity;
			this.position = position;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// The dialog is dismissed first, then the delete request starts with the index the
			// dialog was built for.
			activity.deleteCoupon(position);
		}
	}

	static class DeleteCancelListener implements DialogInterface.OnClickListener {
		DeleteCancelListener(DiscountCouponActivity activity) {
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	/**
	 * Posted by onRefresh two seconds after the request starts; it does not wait for the response.
	 */
	static class RefreshDelayTask implements Runnable {
		private final DiscountCouponActivity activity;

		RefreshDelayTask(DiscountCouponActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.stopLoading();
		}
	}

	/**
	 * Posted by onLoadMore; its body is the same as that of RefreshDelayTask.
	 */
	static class LoadMoreDelayTask implements Runnable {
		private final DiscountCouponActivity activity;

		LoadMoreDelayTask(DiscountCouponActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.stopLoading();
		}
	}
}
