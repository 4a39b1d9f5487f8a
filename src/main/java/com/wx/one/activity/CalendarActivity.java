/*
 * Lets the user pick a day and a slot (am, pm or ni) of a doctor's service and returns them to the
 * caller. readIntent takes the service and baby from the intent and asks the server for the
 * doctor's service days. The first response builds the date picker, marking days that have at
 * least one slot with capacity. Picking a day fills the three slot rows and sets which slots can
 * be tapped, and a tap on an open slot records its label. Confirm checks that the day is a service
 * day and a slot is chosen, then returns both with RESULT_OK.
 */
package com.wx.one.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.aigestudio.datepicker.bizs.calendars.DPCManager;
import cn.aigestudio.datepicker.cons.DPMode;
import cn.aigestudio.datepicker.views.DatePickerC;

import com.umeng.analytics.MobclickAgent;
import com.wx.one.R;
import com.wx.one.base.BaseActivity;
import com.wx.one.bean.DoctorServiceInfo;
import com.wx.one.bean.DoctorServiceTime;
import com.wx.one.callback.HttpCallback;
import com.wx.one.util.AccountUtils;
import com.wx.one.util.ApiUrls;
import com.wx.one.util.CommonUtils;
import com.wx.one.util.DateUtil2;
import com.wx.one.util.DialogUtil;
import com.wx.one.util.HttpUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 日历
 * 
 */
public class CalendarActivity extends BaseActivity implements View.OnClickListener {
	private View contentView;

	/** 有效的日期背景色 **/
	int validColor;
	private ProgressDialog progressDialog;
	private FrameLayout calendarLayout;
	/** 上午选择图标 **/
	ImageView amSelectIv;
	/** 下午选择图标 **/
	ImageView pmSelectIv;
	ImageView niSelectIv;
	/** 上午按钮 **/
	RelativeLayout amLayout;
	/** 下午按钮 **/
	RelativeLayout pmLayout;
	private TextView amTv;
	private TextView amContentTv;
	private TextView pmTv;
	private TextView pmContentTv;
	private TextView niTv;
	private TextView niContentTv;
	private RelativeLayout niLayout;

	private DoctorServiceInfo serviceInfo;
	private int babyId;
	/** 选中的日期 **/
	String selectedDate = "";
	/** 选中的时间 **/
	String selectedTime = "";

	private Handler handler = new Handler();

	private DatePickerC datePicker;
	/**
	 * Dates of service days with at least one slot count above zero; given to the picker manager
	 * for marking.
	 */
	private List<String> availableDates;
	/**
	 * Set by showTimeSlots for the picked day; onClick ignores taps on a slot whose flag is false.
	 */
	private boolean amAvailable;
	private boolean pmAvailable;
	private boolean niAvailable;
	/**
	 * Replaced entirely by each ServiceTimesCallback response.
	 */
	ArrayList<DoctorServiceTime> serviceTimes = new ArrayList<>();
	/**
	 * Makes sure the date picker is built and added only once.
	 */
	boolean isFirstLoad = true;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView = View.inflate(this, R.layout.activity_calendar, null);
		setSwipeEnabled(false);
		setContentView(contentView);
		// Created before readIntent, which starts the request that uses it.
		progressDialog = DialogUtil.createLoadingDialog(this, "");
		initViews();
		// The calendar does not exist yet; it is built only when the first response arrives.
		readIntent();
	}

	private void initViews() {
		initTitle();
		title_name.setText(R.string.service_text58);
		title_right_tv.setText(R.string.common_confirm);
		title_right_tv.setVisibility(View.VISIBLE);
		calendarLayout = (FrameLayout) getView(contentView,
				R.id.ac_fl_calendar);
		amTv = (TextView) getView(contentView, R.id.ac_tv_am);
		amContentTv = (TextView) getView(contentView,
				R.id.ac_tv_am_content);
		amSelectIv = (ImageView) getView(contentView,
				R.id.ac_iv_select_am);
		amLayout = (RelativeLayout) getView(contentView,
				R.id.ac_rl_am);
		pmTv = (TextView) getView(contentView, R.id.ac_tv_pm);
		pmContentTv = (TextView) getView(contentView,
				R.id.ac_tv_pm_content);
		pmSelectIv = (ImageView) getView(contentView,
				R.id.ac_iv_select_pm);
		pmLayout = (RelativeLayout) getView(contentView,
				R.id.ac_rl_pm);
		niTv = (TextView) getView(contentView, R.id.ac_tv_ni);
		niContentTv = (TextView) getView(contentView,
				R.id.ac_tv_ni_content);
		niSelectIv = (ImageView) getView(contentView,
				R.id.ac_iv_select_ni);
		niLayout = (RelativeLayout) getView(contentView,
				R.id.ac_rl_ni);
		bindClicks();
	}

	final void setupDatePicker() {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		// Calendar months start at 0, so 1 is added; January is 0 and the picker gets 1.
		int month = calendar.get(Calendar.MONTH) + 1;
		datePicker = new DatePickerC(this);
		datePicker.setDate(year, month);
		datePicker.setMode(DPMode.SINGLE);
		// refreshDecor also adds the picker to the layout, so this method must run only once.
		refreshDecor();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The manager is a shared instance, so the marks set here are cleared when the screen goes
		// away.
		DPCManager.getInstance().clearDecor_cache_bg();
	}

	private void refreshDecor() {
		availableDates = new ArrayList<>();
		for (DoctorServiceTime serviceTime : serviceTimes) {
			// A day counts as available if any one of its three slot counts is above zero.
			if (serviceTime.getAmnum() > 0 || serviceTime.getPmnum() > 0
					|| serviceTime.getNtnum() > 0) {
				availableDates.add(serviceTime.getServicedate());
			}
		}

		// Marked dates are set on the manager before the decor that draws them is attached.
		DPCManager.getInstance().setDecorBG(availableDates);
		validColor = getResources().getColor(R.color.calendar_validcolor);
		datePicker.setDPDecor(new ValidDateDecor(this));
		datePicker.setOnDatePickedListener(new DatePickedListener(this));

		// A view can have only one parent, so adding this picker a second time would throw.
		calendarLayout.addView(datePicker);
	}

	private void bindClicks() {
		amLayout.setOnClickListener(this);
		pmLayout.setOnClickListener(this);
		niLayout.setOnClickListener(this);
		title_right_tv.setOnClickListener(this);
	}

	private void readIntent() {
		Intent intent = getIntent();
		serviceInfo = (DoctorServiceInfo) intent
				.getSerializableExtra("DoctorServiceInfo");
		// -1 when the intent has no baby id; it is sent as is.
		babyId = intent.getIntExtra("babyId", -1);
		requestTimes();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ac_rl_am:
			if (amAvailable) {
				selectSlot(0);
			}
			break;
		case R.id.ac_rl_pm:
			if (pmAvailable) {
				selectSlot(1);
			}
			break;
		case R.id.ac_rl_ni:
			if (niAvailable) {
				selectSlot(2);
			}
			break;
		case R.id.title_right_tv:
			confirmSelection();
			break;
		}
	}

	private void confirmSelection() {
		Date sDate = DateUtil2.parseDate(selectedDate);
		boolean dayMatches = false;
		// Stops at the first service day equal to the picked day; with no service days, dayMatches
		// stays false.
		for (DoctorServiceTime time : serviceTimes) {
			dayMatches = DateUtil2.isSameDay(sDate,
					DateUtil2.parseDate(time.getServicedate()));
			if (dayMatches) {
				break;
			}
		}
		// The day is checked before the slot, so a day that is not a service day shows its own
		// message even when no slot is chosen.
		if (!dayMatches) {
			CommonUtils.showToast(R.string.service_text30);
		} else {
			if (TextUtils.isEmpty(selectedTime)) {
				CommonUtils.showToast(R.string.service_text29);
			} else {
				Intent intent = new Intent();
				intent.putExtra("SelectServiceDate",
						DateUtil2.formatDate(selectedDate));
				intent.putExtra("SelectServiceTime", selectedTime);
				// BqDescriptionActivity reads these same two extra names when this result comes
				// back.
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}

	/**
	 * 选中时间
	 * 
	 * @param index
	 *            时间段索引(0, 1, 2)
	 */
	private void selectSlot(int index) {
		// Each case stores that slot's label, shows only its check icon, and highlights only its
		// row, turning the other two white.
		switch (index) {
		case 0:
			selectedTime = getString(R.string.service_text25);
			amSelectIv.setVisibility(View.VISIBLE);
			pmSelectIv.setVisibility(View.INVISIBLE);
			niSelectIv.setVisibility(View.INVISIBLE);
			amLayout.setBackgroundColor(getResources().getColor(R.color.mbb));
			pmLayout.setBackgroundColor(getResources()
					.getColor(R.color.mWhite));
			niLayout.setBackgroundColor(getResources()
					.getColor(R.color.mWhite));
			break;
		case 1:
			selectedTime = getString(R.string.service_text26);
			amSelectIv.setVisibility(View.INVISIBLE);
			pmSelectIv.setVisibility(View.VISIBLE);
			niSelectIv.setVisibility(View.INVISIBLE);
			amLayout.setBackgroundColor(getResources().getColor(R.color.mWhite));
			pmLayout.setBackgroundColor(getResources().getColor(R.color.mbb));
			niLayout.setBackgroundColor(getResources().getColor(R.color.mWhite));
			break;
		case 2:
			selectedTime = getString(R.string.service_text266);
			amSelectIv.setVisibility(View.INVISIBLE);
			pmSelectIv.setVisibility(View.INVISIBLE);
			niSelectIv.setVisibility(View.VISIBLE);
			amLayout.setBackgroundColor(getResources().getColor(R.color.mWhite));
			pmLayout.setBackgroundColor(getResources().getColor(R.color.mWhite));
			niLayout.setBackgroundColor(getResources().getColor(R.color.mbb));
			break;
		}
	}

	/**
	 * 请求数据
	 */
	final void requestTimes() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("phonenum", AccountUtils.getPhoneNum());
		params.put("serviceid", this.serviceInfo.getServiceid());
		params.put("docid", this.serviceInfo.getDocid());
		params.put("babyid", babyId);
		HttpUtil.post(ApiUrls.serviceBaseUrl + "GetDocServiceTime", params,
				createCallback(), progressDialog);
	}

	private HttpCallback createCallback() {
		return new ServiceTimesCallback(this);
	}

	/**
	 * 展示当前日期可用时间段
	 * 
	 * @param serviceTime
	 *            可用时间
	 */
	private void showTimeSlots(DoctorServiceTime serviceTime) {
		// null means the picked day has no service entry: all three slots show the same text and
		// none can be tapped.
		if (serviceTime == null) {
			amTv.setText(R.string.service_text31);
			pmTv.setText(R.string.service_text31);
			niTv.setText(R.string.service_text31);
			String content = getString(R.string.service_text277);
			amContentTv.setText(content);
			pmContentTv.setText(content);
			niContentTv.setText(content);
			amAvailable = false;
			pmAvailable = false;
			niAvailable = false;
		} else {
			amTv.setText(R.string.service_text25);
			int num = serviceTime.getAmnum();
			String content = getString(R.string.service_text27);
			if (num > 0) {
				amAvailable = true;
				int count = serviceTime.getAmnumu();
				// The format gets the used count and the rest; with amnum 5 and amnumu 2 it gets
				// "2" and "3", and the result is rendered as HTML.
				content = String.format(content, count + "", (num - count) + "");
				amContentTv.setText(Html.fromHtml(content));
			} else {
				// With a total of 0 both numbers shown are "0" and the slot cannot be tapped.
				amAvailable = false;
				content = String.format(content, "0", "0");
				amContentTv.setText(Html.fromHtml(content));
			}

			pmTv.setText(R.string.service_text26);
			num = serviceTime.getPmnum();
			content = getResources().getString(R.string.service_text27);
			if (num > 0) {
				pmAvailable = true;
				int count = serviceTime.getPmnumu();
				content = String.format(content, count, (num - count) + "");
				pmContentTv.setText(Html.fromHtml(content));
			} else {
				pmAvailable = false;
				content = String.format(content, "0", "0");
				pmContentTv.setText(Html.fromHtml(content));
			}
			niTv.setText(R.string.service_text266);
			num = serviceTime.getNtnum();
			content = getResources().getString(R.string.service_text27);
			if (num > 0) {
				niAvailable = true;
				int count = serviceTime.getNtnumu();
				content = String.format(content, count, (num - count) + "");
				niContentTv.setText(Html.fromHtml(content));
			} else {
				niAvailable = false;
				content = String.format(content, "0", "0");
				niContentTv.setText(Html.fromHtml(content));
			}

		}
	}

	/** The doctor's service days: kept, and the calendar is set up once they are known. */
	static class ServiceTimesCallback extends HttpCallback {
		private final CalendarActivity activity;

		ServiceTimesCallback(CalendarActivity activity) {
			super(activity);
			this.activity = activity;
		}

		@Override
		protected void onSuccess(com.wx.one.bean.BaseBean baseBean) {
			// The stored days are replaced by the new response, not merged.
			activity.serviceTimes.clear();
			activity.serviceTimes.addAll(baseBean.getArrayList(DoctorServiceTime.class));
			// Only the first response builds the picker; any later one only refreshes
			// serviceTimes.
			if (activity.isFirstLoad) {
				activity.isFirstLoad = false;
				activity.setupDatePicker();
			}
		}
	}

	/** Days with service get a round background in the screen's valid colour. */
	static class ValidDateDecor extends cn.aigestudio.datepicker.bizs.decors.DPDecor {
		private final CalendarActivity activity;

		ValidDateDecor(CalendarActivity activity) {
			this.activity = activity;
		}

		@Override
		public void drawDecorBG(android.graphics.Canvas canvas, android.graphics.Rect rect, android.graphics.Paint paint, String data) {
			paint.setColor(activity.validColor);
			// The radius is half the cell's shorter side; an 80 by 60 cell gets a circle of radius
			// 30 at its centre.
			canvas.drawCircle(rect.centerX(), rect.centerY(), Math.min(rect.width(), rect.height()) / 2f, paint);
		}
	}

	/** A picked day shows its half-days (none when the doctor has no service that day); the slot is picked anew. */
	static class DatePickedListener implements DatePickerC.OnDatePickedListener {
		private final CalendarActivity activity;

		DatePickedListener(CalendarActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onDatePicked(String date) {
			activity.selectedDate = date;
			activity.selectedTime = "";
			// All check icons are hidden because the slot must be picked again for the new day.
			activity.amSelectIv.setVisibility(View.INVISIBLE);
			activity.pmSelectIv.setVisibility(View.INVISIBLE);
			activity.niSelectIv.setVisibility(View.INVISIBLE);
			DoctorServiceTime day = null;
			// The loop does not stop early, so if two entries share a day, the last one is shown.
			for (DoctorServiceTime time : activity.serviceTimes) {
				if (DateUtil2.isSameDay(DateUtil2.parseDate(date), DateUtil2.parseDate(time.getServicedate()))) {
					day = time;
				}
			}
			activity.showTimeSlots(day);
		}
	}
}
