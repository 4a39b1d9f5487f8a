/*
 * Books a vaccination for the current baby at a chosen vaccination point. On start it fills in the
 * baby's name, the point and the account phone, then asks the server for the point's bookable days
 * and its second-category vaccine list. The day and slot are picked in
 * AppointMentJzSelectTimeActivity, which lists the copy of the day list stored in DataModel and
 * hands back two indexes into schedules. A new point, picked in SetJZDActivity directly or through
 * the time picker, reloads both lists. At submit, the visibility of the vaccine row decides
 * between a confirm dialog leading to the second-category request and the queue request sent
 * straight away.
 */
package com.wx.one.activity.mainfragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.wx.one.R;
import com.wx.one.activity.baby.SetJZDActivity;
import com.wx.one.base.BaseActivity;
import com.wx.one.base.CommonBaseAdapter;
import com.wx.one.bean.BabyInfo;
import com.wx.one.bean.BaseBean;
import com.wx.one.bean.DataModel;
import com.wx.one.bean.FixedValue;
import com.wx.one.bean.OrderSchedulingInfo;
import com.wx.one.bean.OrderSchedulingInfo.SchedulingToday;
import com.wx.one.bean.VaccineInfo;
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

import org.json.JSONObject;

/**
 *<B>说明</B>：预约接种的界面 主要功能的类
 *
 */
public class AppointMentJzActivity extends BaseActivity implements View.OnClickListener {

	private View rootView;
	private TextView babyNameView, hospitalView, dateView, timeView, phoneText, submitView;
	private LinearLayout vac1Layout, vac2Layout;
	private ImageView vac1Image, vac2Image;
	private BabyInfo babyInfo;
	private Dialog loadingDialog;
	private TextView vaccineNameView, freeView, mustView;
	private LinearLayout numLayout;
	View contentView;

	ArrayList<OrderSchedulingInfo> schedules = new ArrayList<OrderSchedulingInfo>();
	Dialog vaccineDialog;
	ListView dialogListView;
	/**
	 * Index into schedules of the picked day, and below it the index of the picked slot within
	 * that day's list; -1 means no pick yet, which both submit paths reject with a message. They
	 * are set only from the time picker's result and go back to -1 whenever a new day list
	 * arrives.
	 */
	private int weekPosition = -1;
	private int timePosition = -1;

	// 0表示一类苗，1为二类苗
	int vaccineType = 0;
	/**
	 * Set from the baby info at start and from a picked point's result, where a missing extra
	 * gives -1; any value below 1 stops the vaccine list request with a message.
	 */
	int hospitalId; // 选择的预约地点的医院id

	/**
	 * Created together with the dialog on its first opening and bound to vaccines itself, so
	 * refilling that list and notifying the adapter refreshes the dialog.
	 */
	VaccineAdapter vaccineAdapter;
	ArrayList<VaccineInfo> vaccines = new ArrayList<VaccineInfo>();// 疫苗列表数据
	Dialog toastDialog;

	private final int selectTimeRequestCode = 123; // 选择时间的请求

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = View.inflate(this, R.layout.activity_vaccineapp_select, null);
		setContentView(rootView);
		initViews();
		// Must follow initViews, since loadData writes into the views that initViews looks up.
		loadData();
	}

	private void initViews() {
		initTitle();
		title_name.setText(R.string.vaccine_manage_text8);
		babyNameView = (TextView) CommonUtils.findView(rootView, R.id.avs_tv_babyname);
		hospitalView = (TextView) CommonUtils.findView(rootView, R.id.avs_tv_jzd);
		vac1Layout = (LinearLayout) CommonUtils.findView(rootView, R.id.avs_ll_vac1);
		vac2Layout = (LinearLayout) CommonUtils.findView(rootView, R.id.avs_ll_vac2);
		vac1Image = (ImageView) CommonUtils.findView(rootView, R.id.avs_iv_vac1);
		vac2Image = (ImageView) CommonUtils.findView(rootView, R.id.avs_iv_vac2);
		dateView = (TextView) CommonUtils.findView(rootView, R.id.avs_tv_date);
		timeView = (TextView) CommonUtils.findView(rootView, R.id.avs_tv_time);
		phoneText = (TextView) CommonUtils.findView(rootView, R.id.avs_et_phone);
		submitView = (TextView) CommonUtils.findView(rootView, R.id.avs_tv_submit);
		vaccineNameView = (TextView) CommonUtils.findView(rootView, R.id.frag_item_vaccine_name);
		numLayout = (LinearLayout) CommonUtils.findView(rootView, R.id.ifv_ll_num);
		freeView = (TextView) CommonUtils.findView(rootView, R.id.frag_item_vaccine_free);
		mustView = (TextView) CommonUtils.findView(rootView, R.id.frag_item_vaccine_must);

		contentView = CommonUtils.findView(rootView, R.id.ifv_content);
		// Hidden until the second category is chosen while the vaccine list is non-empty; its
		// visibility is later read as the sign of a second-category booking.
		contentView.setVisibility(View.GONE);

		// One loading dialog is passed to every request this screen sends through HttpUtil.
		loadingDialog = DialogUtil.createLoadingDialog(this);

		bindListeners();
	}

	private void bindListeners() {
		hospitalView.setOnClickListener(this);
		vac1Layout.setOnClickListener(this);
		vac2Layout.setOnClickListener(this);
		dateView.setOnClickListener(this);
		submitView.setOnClickListener(this);
		contentView.setOnClickListener(this);
	}

	private void loadData() {
		babyInfo = BabyInfoManager.getCurrentBabyInfo();
		hospitalId = babyInfo.getHospitalid();
		babyNameView.setText(babyInfo.getName());
		hospitalView.setText(babyInfo.getHospitalname());
		phoneText.setText(AccountUtils.getPhone());
		hospitalId = babyInfo.getHospitalid();
		
		// Both lists are asked for at start; the vaccine request is replaced by a message when the
		// baby's point id is below 1.
		requestSchedule();
		requestVaccineDirectory();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// REQ_CODE_SELECT_JZD is the request code for SetJZDActivity, and 97 is the result code this
		// accepts from it, also when the time picker hands on a point picked there. Any other
		// result code leaves the hospital unchanged.
		if ((FixedValue.REQ_CODE_SELECT_JZD == requestCode || selectTimeRequestCode == requestCode) && resultCode == 97) {
			String name = data.getStringExtra("hospitalname");
			hospitalId = data.getIntExtra("hospitalid", -1);

			hospitalView.setText(name);
			// The id goes into babyInfo before requestSchedule, because that request reads the
			// point from babyInfo rather than from hospitalId.
			babyInfo.setHospitalid(hospitalId);
			requestSchedule();
			// The vaccine callback clears the vaccine picked for the old point, since its index
			// would name a vaccine in another list.
			requestVaccineDirectory();
		}

		// 选择预约时间返回的结果
		if (selectTimeRequestCode == requestCode && Activity.RESULT_OK == resultCode) {
			// RESULT_OK differs from 97, so this block and the one above never both run for one
			// result; a missing extra comes back as -1.
			weekPosition = data.getIntExtra("weekPosition", -1);
			timePosition = data.getIntExtra("timePosition", -1);

			// Only a full pick updates the labels; for example weekPosition 2 and timePosition 1
			// show the third day's weekday and that day's second slot as begin ~ end.
			if (weekPosition >= 0 && timePosition >= 0) {
				OrderSchedulingInfo schedule = schedules.get(weekPosition);
				String weekday = schedule.getWeekday();
				dateView.setText(weekday);

				List<SchedulingToday> todaySchedules = schedule.getSchedule();
				// A day without slots leaves the time label as it was.
				if (CommonUtils.isNotEmpty(todaySchedules)) {
					SchedulingToday today = todaySchedules.get(timePosition);
					timeView.setText(today.getBeginTime() + " ~ " + today.getEndTime());
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.avs_tv_jzd:
			startActivityForResult(new Intent(this, SetJZDActivity.class), FixedValue.REQ_CODE_SELECT_JZD);
			break;
		case R.id.avs_ll_vac1:
			selectFirstVaccine();
			break;
		case R.id.avs_ll_vac2:
			selectSecondVaccine();
			break;
		case R.id.avs_tv_date:
			Intent intent = new Intent(this, AppointMentJzSelectTimeActivity.class); // 选择时间和地点
			// The picker reads this as its HospitalId extra when it starts.
			intent.putExtra("HospitalId", hospitalId);
			startActivityForResult(intent, selectTimeRequestCode);
			break;
		case R.id.avs_tv_submit: // 提交预约
			// The row only shows with the second category picked and a non-empty vaccine list, so
			// an empty list sends even a second-category choice down the queue path.
			if (contentView.getVisibility() == View.VISIBLE) { // 显示了二类苗选择提示
				showToastDialog();
			} else {// 一类苗的直接提交
				submitQueueAppointment();
			}
			break;
		case R.id.ifv_content:
			showVaccineDialog();
			break;
		}
	}

	// 选择二类苗
	final void selectSecondVaccine() {
		// vaccineType is kept so that a later vaccine list reply can apply this choice again.
		vaccineType = 1;
		vac1Image.setImageResource(R.drawable.t_vaccine_choice_unselect);
		vac2Image.setImageResource(R.drawable.t_vaccine_choice_select);

		if (CommonUtils.isNotEmpty(vaccines))
			contentView.setVisibility(View.VISIBLE);
		else
			contentView.setVisibility(View.GONE);
	}

	// 选择一类苗
	final void selectFirstVaccine() {
		vaccineType = 0;
		vac1Image.setImageResource(R.drawable.t_vaccine_choice_select);
		vac2Image.setImageResource(R.drawable.t_vaccine_choice_unselect);
		contentView.setVisibility(View.GONE);
	}

	private void showVaccineDialog() {
		// A second tap while the dialog is open does nothing; otherwise the dialog is built once
		// and then reused.
		if (vaccineDialog != null && vaccineDialog.isShowing())
			return;

		if (vaccineDialog == null) {
			vaccineDialog = new Dialog(this, R.style.common_dialog_style);
			vaccineDialog.setContentView(R.layout.dialog_select_baby);

			dialogListView = (ListView) vaccineDialog.findViewById(R.id.dsb_lv);
			// The layout's button is hidden, so picking a row is the only action in this dialog.
			vaccineDialog.findViewById(R.id.dsb_btn).setVisibility(View.GONE);
			vaccineAdapter = new VaccineAdapter(this, vaccines);
			dialogListView.setAdapter(vaccineAdapter);
			dialogListView.setDivider(new ColorDrawable(getResources().getColor(R.color.mf4)));
			dialogListView.setDividerHeight(1);
			dialogListView.setOnItemClickListener(new VaccineItemClickListener(this));

			// 设置屏幕宽高
			Window window = vaccineDialog.getWindow();
			ViewGroup.LayoutParams p = window.getAttributes();
			Point outSize = new Point();
			getWindowManager().getDefaultDisplay().getSize(outSize);
			// Sized from the display: on a 1080 by 1920 screen the width becomes 980 and the
			// height 960.
			p.width = outSize.x - 100;// 宽度固定
			p.height = outSize.y / 2;
			window.setGravity(Gravity.CENTER);
			window.setWindowAnimations(R.style.dialog_anin);
		}

		vaccineDialog.show();
	}

	private void showToastDialog() {
		// Built once and reused like the vaccine dialog; Cancel only closes it, while Confirm
		// closes it and sends the second-category booking.
		if (toastDialog != null && toastDialog.isShowing())
			return;

		if (toastDialog == null) {
			toastDialog = new Dialog(this, R.style.common_dialog_style);
			toastDialog.setContentView(R.layout.dialog_vaccine_toast);
			toastDialog.findViewById(R.id.dvt_tv_cancel).setOnClickListener(new CancelClickListener(this));
			toastDialog.findViewById(R.id.dvt_tv_confirm).setOnClickListener(new ConfirmClickListener(this));
		}

		toastDialog.show();
	}

	private void requestSchedule() {

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("babyId", AccountUtils.getBabyId());
		// The point comes from babyInfo, which onActivityResult updates before calling here.
		params.put("hospitalId", babyInfo.getHospitalid());

		HttpUtil.sendRequest(ApiUrls.BASE_URL + "hospitalSchedule", params, scheduleCallback(), loadingDialog);
	}

	private HttpCallback scheduleCallback() {
		return new ScheduleHttpCallback(this);
	}

	// 点击提交按钮，提交预约
	final void submitVaccineAppointment() {
		// 判断是否选择了时间，
		if (weekPosition >= 0 && timePosition >= 0) {
			OrderSchedulingInfo schedule = schedules.get(weekPosition);
			SchedulingToday today = schedule.getSchedule().get(timePosition);
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("hospitalid", hospitalId);
			params.put("dat", schedule.getDat());
			params.put("pMaM", today.getpMaM());
			params.put("sTime", today.getBeginTime());
			params.put("eTime", today.getEndTime());
			params.put("babyid", AccountUtils.getBabyId());
			// vacId is sent only while the vaccine row shows and a vaccine has been picked; with
			// no pick the booking goes out without it.
			if (contentView.getVisibility() == View.VISIBLE) {
				if (selectedVaccine >= 0) {
					VaccineInfo info = vaccines.get(selectedVaccine);
					params.put("vacId", info.getVacid());
				}
			}

			// Both booking paths send the same six fields from the picked day and slot; only the
			// endpoint, the optional vacId and the callback class differ.
			HttpUtil.sendRequest(ApiUrls.BASE_URL + "submitSecondCategoryVaccineAppointment", params, submitVaccineCallback(), loadingDialog);
		} else {
			CommonUtils.showToast(R.string.service_text74);
		}
	}

	private HttpCallback submitVaccineCallback() {
		return new SubmitVaccineHttpCallback(this);
	}

	// 提交预约，一类预约
	private void submitQueueAppointment() {
		// With no bookable days nothing is sent here; the server's empty-day message was already
		// shown when the schedule reply arrived.
		if (CommonUtils.isNotEmpty(schedules)) {
			// 未选择时间时提示
			if (weekPosition < 0 || timePosition < 0) {
				CommonUtils.showToast(R.string.service_text74);
				return;
			}
			OrderSchedulingInfo schedule = schedules.get(weekPosition);
			SchedulingToday today = schedule.getSchedule().get(timePosition);
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("hospitalid", hospitalId);
			params.put("dat", schedule.getDat());
			params.put("pMaM", today.getpMaM());
			params.put("sTime", today.getBeginTime());
			params.put("eTime", today.getEndTime());
			params.put("babyid", AccountUtils.getBabyId());

			HttpUtil.sendRequest(ApiUrls.BASE_URL + "submitAppointInQueue", params, queueCallback(), loadingDialog);
		}
	}

	private HttpCallback queueCallback() {
		return new SubmitQueueHttpCallback(this);
	}

	// 请求疫苗清单
	private void requestVaccineDirectory() {
		// Ids below 1, such as the -1 from a result without an id, are not sent.
		if (hospitalId < 1) {
			CommonUtils.showToast(R.string.service_text75);
		} else {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("hospitalId", hospitalId);
			HttpUtil.sendRequest(ApiUrls.BASE_URL + "hosVacDir", params, vaccineDirCallback(), loadingDialog);
		}
	}

	private HttpCallback vaccineDirCallback() {
		return new VaccineDirHttpCallback(this);
	}

	/**
	 * Index into vaccines of the picked vaccine, -1 for none; reset whenever a new list arrives,
	 * since an old position would point into another point's list.
	 */
	int selectedVaccine = -1;

	/**
	 * 选择疫苗
	 * 
	 * @param position
	 */
	final void selectVaccine(int position) {
		// position comes from the dialog list, which shows vaccines in order, so it indexes that
		// same list.
		selectedVaccine = position;
		VaccineInfo vaccineInfo = vaccines.get(position);
		vaccineNameView.setText(vaccineInfo.getVacname());
		// INVISIBLE rather than GONE keeps the row's layout space.
		numLayout.setVisibility(View.INVISIBLE);
		freeView.setText(vaccineInfo.getFreestr());
		mustView.setText(vaccineInfo.getElectStr());
	}

	class VaccineAdapter extends CommonBaseAdapter<VaccineInfo> {

		public VaccineAdapter(Context context, List<VaccineInfo> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a new row gets a holder stored as its tag and a reused row gets
			// that holder back, so the name view is looked up once per row.
			VaccineViewHolder holder = null;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_select_vaccine, parent, false);
				holder = new VaccineViewHolder();
				holder.nameView = (TextView) getViewById(convertView, R.id.isv_tv_vaccinename);
				convertView.setTag(holder);
			} else {
				holder = (VaccineViewHolder) convertView.getTag();
			}

			VaccineInfo info = mList.get(position);
			holder.nameView.setText(info.getVacname());

			return convertView;
		}

		class VaccineViewHolder {
			TextView nameView;
		}
	}

	/** The point's bookable days; a choice made for another point is dropped. */
	class ScheduleHttpCallback extends HttpCallback {
		ScheduleHttpCallback(AppointMentJzActivity activity) {
			super(activity);
		}

		@Override
		protected void onSuccess(BaseBean baseBean) {
			// Refilled in place, and a separate copy goes to DataModel for the time picker to
			// read, so the picker's indexes match this list.
			schedules.clear();
			schedules.addAll(baseBean.getArrayList(OrderSchedulingInfo.class));
			DataModel.getInstance().setOrderSchedulingInfos(new ArrayList<OrderSchedulingInfo>(schedules));
			weekPosition = -1;
			timePosition = -1;
			dateView.setText("");
			timeView.setText("");
			// An empty list shows the server's message as the only sign that there are no days.
			if (schedules.isEmpty()) {
				CommonUtils.showToast(baseBean.getMessage());
			}
		}
	}

	/** The second-category vaccines the point offers. */
	class VaccineDirHttpCallback extends HttpCallback {
		VaccineDirHttpCallback(AppointMentJzActivity activity) {
			super(activity);
		}

		@Override
		protected void onSuccess(BaseBean baseBean) {
			// Refilled in place so that the adapter, which holds this same list, shows the new
			// rows after the notify below.
			vaccines.clear();
			vaccines.addAll(baseBean.getArrayList(VaccineInfo.class));
			selectedVaccine = -1;
			vaccineNameView.setText(R.string.appoint_pick_vaccine);
			freeView.setText("");
			mustView.setText("");
			if (vaccineAdapter != null) {
				vaccineAdapter.notifyDataSetChanged();
			}
			// Applying the second-category choice again updates the row's visibility for the new
			// list, hiding it when the list is empty.
			if (vaccineType == 1) {
				selectSecondVaccine();
			}
		}
	}

	/** Booked: the booking's code is shown. */
	class SubmitVaccineHttpCallback extends HttpCallback {
		SubmitVaccineHttpCallback(AppointMentJzActivity activity) {
			super(activity);
		}

		@Override
		protected void onSuccess(BaseBean baseBean) {
			CommonUtils.showToast(baseBean.getMessage());
			Intent intent = new Intent(AppointMentJzActivity.this, AppointMentYYcodeActivity.class);
			// The reply's data must be a JSON object; its orderno goes to the code screen as
			// imuno, and this screen is finished, so back leads past it.
			intent.putExtra("imuno", ((JSONObject) baseBean.getData()).optString("orderno"));
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Queue bookings end the same way as second-category ones: message, code screen, then finish.
	 */
	class SubmitQueueHttpCallback extends SubmitVaccineHttpCallback {
		SubmitQueueHttpCallback(AppointMentJzActivity activity) {
			super(activity);
		}
	}

	/** A vaccine picked in the list dialog. */
	class VaccineItemClickListener implements AdapterView.OnItemClickListener {
		VaccineItemClickListener(AppointMentJzActivity activity) {
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			selectVaccine(position);
			// Closes the list after the pick; the row now shows the chosen vaccine's name and
			// texts.
			vaccineDialog.dismiss();
		}
	}

	class CancelClickListener implements View.OnClickListener {
		CancelClickListener(AppointMentJzActivity activity) {
		}

		@Override
		public void onClick(View v) {
			// Closing the notice sends nothing, and the form keeps its values.
			toastDialog.dismiss();
		}
	}

	/** The second-category notice accepted: the booking is sent. */
	class ConfirmClickListener implements View.OnClickListener {
		ConfirmClickListener(AppointMentJzActivity activity) {
		}

		@Override
		public void onClick(View v) {
			toastDialog.dismiss();
			submitVaccineAppointment();
		}
	}
}
