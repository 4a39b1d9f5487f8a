/*
 * Booking screen that shows the point's days and slots on the page itself: a horizontal day list
 * and a slot grid set weekPosition and timePosition. Both start at 0, so the first day's first
 * slot counts as chosen until the user taps another. On start it shows the day list cached in
 * DataModel; picking a new point in SetJZDActivity fetches that point's days with a Volley GET
 * whose URL buildUrl makes, then stores a copy back and resets the picks. Submitting sends the
 * chosen day and slot as a second-category booking through HttpUtil, and a success opens
 * AppointMentYYcodeActivity with the order number.
 */
package com.wx.one.activity.mainfragment;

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
import com.wx.one.MyApp;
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
import com.wx.one.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <B>说明</B>：预约接种的界面 主要功能的类
 * 
 */
public class AppointMentJzActivity_bp extends BaseActivity implements View.OnClickListener {

	private View rootView;
	private TextView babyNameView, hospitalView, submitView;
	private RecyclerView recyclerView;
	private LinearLayoutManager layoutManager;
	GridView gridView;
	private BabyInfo babyInfo;
	private LinearLayout contentLayout;
	private LinearLayout emptyLayout;
	LinearLayout emptyHintLayout;
	Dialog loadingDialog;

	ArrayList<OrderSchedulingInfo> schedules = new ArrayList<OrderSchedulingInfo>();
	
	/**
	 * Both start at 0 rather than -1, so submitting without a tap books the first slot of the
	 * first day.
	 */
	int weekPosition, timePosition; // 选择的日期和时间的索引

	int hospitalId; // 选择的预约地点的医院id

	com.wx.one.adapter.ScheduleDayAdapter dayAdapter;
	com.wx.one.adapter.ScheduleTimeAdapter timeAdapter;
	/**
	 * Taken from MyApp in onCreate, before any point pick can add a request to it.
	 */
	com.android.volley.RequestQueue requestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = View.inflate(this, R.layout.viewf_appointment_jiezhong1, null);
		setContentView(rootView);
		setSwipeEnabled(false);
		requestQueue = MyApp.getRequestQueue();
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
		hospitalId = babyInfo.getHospitalid();
		// Starts from the days last stored in DataModel instead of asking the server; the point
		// name is shown only when that cache holds days.
		List<OrderSchedulingInfo> orderSchedulingInfos = DataModel.getInstance().getOrderSchedulingInfos();
		if (CommonUtils.isNotEmpty(orderSchedulingInfos)) {
			hospitalView.setText(babyInfo.getHospitalname());
			schedules.clear();
			schedules.addAll(orderSchedulingInfos);
		}

		showSchedule();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (FixedValue.REQ_CODE_SELECT_JZD == requestCode && resultCode == 97) {
			String name = data.getStringExtra("hospitalname");
			// -1 when the result carries no id; requestSchedule sends the value as it is.
			hospitalId = data.getIntExtra("hospitalid", -1);
			hospitalView.setText(name);
			requestSchedule();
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
			submitAppointment();
			break;
		}
	}

	private void requestSchedule() {
		// The Volley request does not take loadingDialog, so the dialog is shown here and each
		// listener dismisses it.
		loadingDialog.show();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("babyid", AccountUtils.getBabyId());
		params.put("hospitalid", hospitalId);

		// Uses QUERY_BASE_URL rather than BASE_URL, with the parameters in the query string of a
		// GET.
		String url = buildUrl(ApiUrls.QUERY_BASE_URL + "hospitalSchedule", params);

		com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(url, new ScheduleResponseListener(this), new ScheduleErrorListener(this));

		requestQueue.add(request);
	}

	/**
	 * 显示查询到结果
	 */
	final void showSchedule() {
		// Only the first day's slots go into the grid here, matching day 0 and slot 0 marked on
		// the adapters.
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
		// Day 0 and slot 0 are marked selected from the start, matching the starting values of
		// weekPosition and timePosition.
		dayAdapter.setSelectedPosition(0);
		recyclerView.setAdapter(dayAdapter);
		recyclerView.scrollToPosition(0);

		// Created with no data; showSchedule or a day tap supplies the slot list.
		timeAdapter = new com.wx.one.adapter.ScheduleTimeAdapter(this, null);
		timeAdapter.setSelectedPosition(0);
		gridView.setAdapter(timeAdapter);
		// A transparent selector leaves the highlight to the adapter's selected position.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		// 绑定事件
		bindAdapterListeners();
	}

	private void bindAdapterListeners() {
		// 天的点击事件
		dayAdapter.setOnItemClickListener(new DayItemClickListener(this));
		// 时间的点击事件
		gridView.setOnItemClickListener(new TimeItemClickListener(this));
	}

	/**
	 * Appends each entry as key=value followed by &, so the URL keeps a trailing &; path X with
	 * babyid 5 and hospitalid 7 becomes X?babyid=5&hospitalid=7&, in the HashMap's iteration
	 * order. Values go in as their toString, so none may be null. A null or empty map returns path
	 * unchanged, and each pair and the final URL are also written through LogUtil.
	 */
	private static String buildUrl(String path, HashMap<String, Object> params) {

		if (params != null && params.size() > 0) {
			StringBuffer sb = new StringBuffer(path + "?");
			@SuppressWarnings("rawtypes")
			Iterator iter = params.entrySet().iterator();
			while (iter.hasNext()) {
				// 动态得到键值对对象
				@SuppressWarnings("rawtypes")
				Map.Entry entry = (Map.Entry) iter.next();
				// 从每一个键值对对象中获取Key和Value
				String key = (String) entry.getKey();
				String value = entry.getValue().toString();
				sb.append(key + "=" + value + "&");
				LogUtil.log(key + "=" + value);
			}
			path = sb.toString();
		}
		LogUtil.log("url-------------------\n");
		LogUtil.logUrl(path);
		LogUtil.log("url-------------------");
		return path;
	}

	private void submitAppointment() {
		// Nothing is sent with no days; otherwise the two indexes, 0 unless changed by a tap, pick
		// the day and slot.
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

			// Sent as a second-category booking with no vacId.
			HttpUtil.sendRequest(ApiUrls.BASE_URL + "submitSecondCategoryVaccineAppointment", params, submitCallback(), loadingDialog);
		}
	}

	private HttpCallback submitCallback() {
		return new SubmitHttpCallback(this);
	}

	class DayItemClickListener implements com.wx.one.adapter.ScheduleDayAdapter.OnItemClickListener {
		DayItemClickListener(AppointMentJzActivity_bp activity) {
		}

		@Override
		public void onItemClick(View view, int position) {
			// A new day sets the slot back to 0 and reloads the grid, since the old slot index may
			// not exist in the new day's list.
			weekPosition = position;
			timePosition = 0;
			dayAdapter.setSelectedPosition(position);
			timeAdapter.setData(schedules.get(position).getSchedule());
			timeAdapter.setSelectedPosition(0);
		}
	}

	class TimeItemClickListener implements AdapterView.OnItemClickListener {
		TimeItemClickListener(AppointMentJzActivity_bp activity) {
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Only the slot changes; the day stays as last tapped.
			timePosition = position;
			timeAdapter.setSelectedPosition(position);
		}
	}

	/** The point's bookable days (the reply text of the query), shown from the first day's first slot. */
	class ScheduleResponseListener implements com.android.volley.Response.Listener<String> {
		ScheduleResponseListener(AppointMentJzActivity_bp activity) {
		}

		@Override
		public void onResponse(String response) {
			// Dismissed first, so the dialog closes on both the failure path and the success path.
			loadingDialog.dismiss();
			// parse gets a fallback string for a reply it cannot read; a failed reply leaves the
			// previous days and picks unchanged.
			BaseBean reply = BaseBean.parse(response, getString(R.string.common_nullorerror));
			if (!reply.isSuccess()) {
				CommonUtils.showToast(reply.getMessage());
				return;
			}
			schedules.clear();
			schedules.addAll(reply.getArrayList(OrderSchedulingInfo.class));
			// A copy goes to DataModel so that later screens start from these days.
			DataModel.getInstance().setOrderSchedulingInfos(new ArrayList<OrderSchedulingInfo>(schedules));
			// The picks go back to the first day's first slot for the new point.
			weekPosition = 0;
			timePosition = 0;
			dayAdapter.setSelectedPosition(0);
			timeAdapter.setSelectedPosition(0);
			showSchedule();
		}
	}

	class ScheduleErrorListener implements com.android.volley.Response.ErrorListener {
		ScheduleErrorListener(AppointMentJzActivity_bp activity) {
		}

		@Override
		public void onErrorResponse(com.android.volley.VolleyError error) {
			loadingDialog.dismiss();
			// A network or HTTP error keeps the old days and shows only a generic message.
			CommonUtils.showToast(R.string.common_abnormal);
		}
	}

	/** Booked: the booking's code is shown. */
	class SubmitHttpCallback extends HttpCallback {
		SubmitHttpCallback(AppointMentJzActivity_bp activity) {
			super(activity);
		}

		@Override
		protected void onSuccess(BaseBean baseBean) {
			CommonUtils.showToast(baseBean.getMessage());
			Intent intent = new Intent(AppointMentJzActivity_bp.this, AppointMentYYcodeActivity.class);
			intent.putExtra("imuno", ((org.json.JSONObject) baseBean.getData()).optString("orderno"));
			startActivity(intent);
			finish();
		}
	}
}
