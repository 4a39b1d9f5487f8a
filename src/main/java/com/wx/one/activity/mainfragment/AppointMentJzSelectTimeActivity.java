/*
 * Lets the user pick a day and a slot from the point's bookable days and returns both picks to the
 * booking screen as indexes. It sends no schedule request of its own: the days come from the copy
 * in DataModel that the booking screen stored, so the returned weekPosition and timePosition index
 * that same list. Tapping a day reloads the slot grid and sets the slot back to 0. Submit returns
 * RESULT_OK with both indexes, while a point picked in SetJZDActivity is passed back with code 97
 * and the screen closes.
 */
package com.wx.one.activity.mainfragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wx.one.R;
import com.wx.one.activity.baby.SetJZDActivity;
import com.wx.one.base.BaseActivity;
import com.wx.one.bean.BabyInfo;
import com.wx.one.bean.BaseBean;
import com.wx.one.bean.DataModel;
import com.wx.one.bean.FixedValue;
import com.wx.one.bean.OrderSchedulingInfo;
import com.wx.one.bean.OrderSchedulingInfo.SchedulingToday;
import com.wx.one.callback.HttpCallback;
import com.wx.one.util.AccountUtils;
import com.wx.one.util.ApiUrls;
import com.wx.one.util.BabyInfoManager;
import com.wx.one.util.CommonUtils;
import com.wx.one.util.DialogUtil;
import com.wx.one.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <B>说明</B>：预约接种选择时间的界面
 *
 */
public class AppointMentJzSelectTimeActivity extends BaseActivity implements View.OnClickListener  {
	private View rootView;
	private TextView babyNameView, hospitalView, submitView;
	private RecyclerView recyclerView;
	private LinearLayoutManager layoutManager;
	GridView gridView;
	private BabyInfo babyInfo;
	private LinearLayout contentLayout;
	private LinearLayout emptyLayout;
	LinearLayout emptyHintLayout;
	private Dialog loadingDialog;

	ArrayList<OrderSchedulingInfo> schedules = new ArrayList<OrderSchedulingInfo>();
	
	/**
	 * Both start at 0, so submitting without a tap returns the first day and its first slot.
	 */
	int weekPosition, timePosition; // 选择的日期和时间的索引

	int hospitalId; // 选择的预约地点的医院id

	com.wx.one.adapter.ScheduleDayAdapter dayAdapter;
	com.wx.one.adapter.ScheduleTimeAdapter timeAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = View.inflate(this, R.layout.viewf_appointment_jiezhong1, null);
		setContentView(rootView);
		setSwipeEnabled(false);
		initViews();
		loadData();
	}

	private void initViews() {
		initTitle();
		title_name.setText(R.string.vaccine_manage_text8);
		recyclerView = (RecyclerView) CommonUtils.findView(rootView, R.id.recyclerview);
		gridView = (GridView) CommonUtils.findView(rootView, R.id.vaj1_gv);
		babyNameView = (TextView) CommonUtils.findView(rootView, R.id.vaj1_tv_babyname);
		hospitalView = (TextView) CommonUtils.findView(rootView, R.id.vaj1_tv_babyjzd);
		submitView = (TextView) CommonUtils.findView(rootView, R.id.vaj1_tv_submit);
		contentLayout = (LinearLayout) CommonUtils.findView(rootView, R.id.vaj1_ll_content);
		emptyLayout = (LinearLayout) CommonUtils.findView(rootView, R.id.vaj1_ll_empty);
		emptyHintLayout = (LinearLayout) CommonUtils.findView(rootView, R.id.vaj1_ll_empty1);

		submitView.setOnClickListener(this);
		hospitalView.setOnClickListener(this);

		loadingDialog = DialogUtil.createLoadingDialog(this);

		setupRecyclerViews();
	}

	private void loadData() {
		babyInfo = BabyInfoManager.getCurrentBabyInfo();
		babyNameView.setText(babyInfo.getName());
		
		// The point id comes from the caller's HospitalId extra, and is 0 when the extra is
		// absent.
		hospitalId = getIntent().getIntExtra("HospitalId", 0);
		// Days come only from the DataModel cache; with an empty cache the empty layout is shown
		// and nothing is fetched.
		List<OrderSchedulingInfo> orderSchedulingInfos = DataModel.getInstance().getOrderSchedulingInfos();
		if (CommonUtils.isNotEmpty(orderSchedulingInfos)) {
			// The name shown is the baby's stored point name.
			hospitalView.setText(babyInfo.getHospitalname());
			schedules.clear();
			schedules.addAll(orderSchedulingInfos);
		}

		showSchedule();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A point picked here goes back to the booking screen, which takes it as its own pick and
		// loads that point's days; a time is then chosen among those.
		if (FixedValue.REQ_CODE_SELECT_JZD == requestCode && resultCode == 97) {
			// The data from SetJZDActivity, with hospitalname and hospitalid, is passed on
			// unchanged.
			setResult(97, data);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.vaj1_tv_babyjzd: // 出生地接种点
			intent = new Intent(this, SetJZDActivity.class);
			startActivityForResult(intent, FixedValue.REQ_CODE_SELECT_JZD);
			break;
		case R.id.vaj1_tv_submit: // 提交预约
			// The indexes are returned even when no days are listed, in which case both are 0.
			intent = new Intent();
			intent.putExtra("weekPosition", weekPosition); // 日期的索引
			intent.putExtra("timePosition", timePosition); // 时间的索引
			setResult(Activity.RESULT_OK, intent); // 返回选择的结果
			finish();
			break;
		}
	}

	/**
	 * 显示查询到结果
	 */
	private void showSchedule() {
		// Only day 0's slots fill the grid here, matching position 0 marked on both adapters in
		// setupRecyclerViews.
		if (CommonUtils.isNotEmpty(schedules)) {
			OrderSchedulingInfo schedulingInfo = schedules.get(0);
			timeAdapter.setData(schedulingInfo.getSchedule());
			contentLayout.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
		} else {
			emptyLayout.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.GONE);
		}
	}

	private void setupRecyclerViews() {
		dayAdapter = new com.wx.one.adapter.ScheduleDayAdapter(this);
		layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
		recyclerView.setLayoutManager(layoutManager);
		// The selection markers start at 0 to match weekPosition and timePosition.
		dayAdapter.setSelectedPosition(0);
		recyclerView.setAdapter(dayAdapter);
		recyclerView.scrollToPosition(0);

		// No data yet; showSchedule or a day tap supplies the slot list.
		timeAdapter = new com.wx.one.adapter.ScheduleTimeAdapter(this, null);
		timeAdapter.setSelectedPosition(0);
		gridView.setAdapter(timeAdapter);
		// A transparent selector means only the adapter's selected position marks a slot.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		// 绑定事件
		bindAdapterListeners();
	}

	private void bindAdapterListeners() {
		// 天的点击事件
		dayAdapter.setOnItemClickListener(new SelectTimeDayClickListener(this));
		// 时间的点击事件
		gridView.setOnItemClickListener(new SelectTimeItemClickListener(this));
	}

	private void submitAppointment() {
		if (CommonUtils.isNotEmpty(schedules)) {
			OrderSchedulingInfo schedule = schedules.get(weekPosition);
			SchedulingToday today = schedule.getSchedule().get(timePosition);
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("hospitalid", hospitalId);
			params.put("dat", schedule.getDat());
			params.put("pMaM", today.getpMaM());
			params.put("sTime", today.getBeginTime());
			params.put("eTime", today.getEndTime());
			params.put("babyid", AccountUtils.getBabyId());

			HttpUtil.sendRequest(ApiUrls.BASE_URL + "submitSecondCategoryVaccineAppointment", params, submitCallback(), loadingDialog);
		}
	}

	private HttpCallback submitCallback() {
		return new SelectTimeSubmitCallback(this);
	}

	/** Another day: its slots are shown, the first one chosen. */
	class SelectTimeDayClickListener implements com.wx.one.adapter.ScheduleDayAdapter.OnItemClickListener {
		SelectTimeDayClickListener(AppointMentJzSelectTimeActivity activity) {
		}

		@Override
		public void onItemClick(View view, int position) {
			// timePosition goes back to 0 because the old slot index may not exist in this day's
			// list.
			weekPosition = position;
			timePosition = 0;
			dayAdapter.setSelectedPosition(position);
			timeAdapter.setData(schedules.get(position).getSchedule());
			timeAdapter.setSelectedPosition(0);
		}
	}

	class SelectTimeItemClickListener implements AdapterView.OnItemClickListener {
		SelectTimeItemClickListener(AppointMentJzSelectTimeActivity activity) {
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Only the slot changes; the day index stays as last tapped, and nothing is returned
			// until submit.
			timePosition = position;
			timeAdapter.setSelectedPosition(position);
		}
	}

	class SelectTimeSubmitCallback extends HttpCallback {
		SelectTimeSubmitCallback(AppointMentJzSelectTimeActivity activity) {
			super(activity);
		}

		@Override
		protected void onSuccess(BaseBean baseBean) {
			CommonUtils.showToast(baseBean.getMessage());
			finish();
		}
	}
}
