/*
 * Shows one vaccine from the plan, passed in the intent as "vaccineInfo", and lets the user change
 * its date and hospital or cancel it. loadVaccine copies the record into the text views and reads
 * its status, and onClick later uses that status to choose between a VacModify request, a
 * VacCancel request or a toast. The date picker and the hospital screen, which answers through
 * onActivityResult, edit the shown record before it is sent. Both requests end in ModifyCallback,
 * which posts a VaccineRefresh event, sets RESULT_OK and closes the screen. initViews must run
 * before loadVaccine, because loadVaccine writes into the views that initViews looks up.
 */
package com.wx.one.activity.mainfragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wx.one.R;
import com.wx.one.activity.baby.SetJZDActivity;
import com.wx.one.base.BaseActivity;
import com.wx.one.bean.BabyInfo;
import com.wx.one.bean.BaseBean;
import com.wx.one.bean.VaccineInfo;
import com.wx.one.bean.VaccineRefresh;
import com.wx.one.callback.HttpCallback;
import com.wx.one.util.AccountUtils;
import com.wx.one.util.ApiUrls;
import com.wx.one.util.BabyInfoManager;
import com.wx.one.util.CommonUtils;
import com.wx.one.util.DatePickerHelper;
import com.wx.one.util.DateUtil;
import com.wx.one.util.DateUtil2;
import com.wx.one.util.DialogUtil;
import com.wx.one.util.HttpUtil;
import com.wx.one.util.LogUtil;

import io.rong.eventbus.EventBus;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Vaccine configure activity, allowing user modify vaccine's post time and
 * post hospital
 *
 */
public class VaccineJiezhongActivity extends BaseActivity implements View.OnClickListener{
	VaccineInfo vaccineInfo;//vaccine info
	/**
	 * Request code for the hospital picker; onActivityResult accepts a result only when it carries
	 * this code.
	 */
	private static final int requestHospital = 4;
	private TextView nameText,typeText,dosageText,freeText,electText,timeText,weekText,hospitalText;
	private TextView confirmText;
	private RelativeLayout hospitalLayout,timeLayout;
	 private String actDate;//date to post vaccine
	  private BabyInfo babyInfo;//current baby

	/**
	 * Copied from the record's nstatus and read by onClick: 0 or 3 submit a modification, 1
	 * cancels, 2 shows a toast, and any other value does nothing.
	 */
	private int vaccineStatus;
	/**
	 * Created once in initViews and handed to both the modify and the cancel request.
	 */
	private Dialog loadingDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewf_vaccineinfo);
		// Order matters: loadVaccine fills TextViews that initViews looks up, and the confirm
		// label it may set needs confirmText to exist.
		initViews(); 
		this.loadVaccine();
	}

	/**
	 * Title setup comes from BaseActivity.initTitle, which must run before title_name is used.
	 */
	protected void initViews() {
		initTitle();
		title_name.setText(R.string.yimiaoxinxi_text3);
		nameText=(TextView) getView(R.id.tv_vaccine_name);
		typeText=(TextView) getView(R.id.tv_vaccine_type);
		dosageText=(TextView) getView(R.id.tv_vaccine_jiliang);
		freeText=(TextView) getView(R.id.tv_vaccine_free);
		electText=(TextView) getView(R.id.tv_vaccine_elect);
		timeText=(TextView) getView(R.id.tv_vaccine_time);
		weekText=(TextView) getView(R.id.vaccine_info_tv_week);
		hospitalText=(TextView) getView(R.id.vaccine_info_tv_hospital);
     	confirmText=(TextView) getView(R.id.tv_confirm);
     	hospitalLayout = (RelativeLayout) getView(R.id.vaccine_info_rl_hospital);
		timeLayout = (RelativeLayout) getView(R.id.vaccine_info_rl_time);
		loadingDialog = DialogUtil.createLoadingDialog(this);
		bindListeners();
	}

	/**
	 * load vaccine info
	 */
	protected void loadVaccine() {
		// The record arrives as a Serializable extra. When it is missing, the method logs and
		// returns before touching any view, so vaccineInfo and babyInfo stay null and
		// vaccineStatus stays 0.
		vaccineInfo = (VaccineInfo) getIntent().getSerializableExtra("vaccineInfo");
		if (vaccineInfo==null) {
			LogUtil.warn(TAG, "not found vaccine info");
			return ;
		}

		babyInfo = BabyInfoManager.getCurrentBaby();
		nameText.setText(vaccineInfo.getVacname());
		// An ntype of 1 shows the first-class label; every other value shows the second-class one.
		typeText.setText(vaccineInfo.getNtype() == 1 ? "一类疫苗" : "二类疫苗" );
		freeText.setText(vaccineInfo.getFreestr());
		electText.setText(vaccineInfo.getElectStr());

		// only the first 10 characters of the date are shown
		actDate = DateUtil.safeSubstring(vaccineInfo.getEtddate(), 0, 10);
		timeText.setText(actDate);
		// The weekday starts blank; only a date picked in TimePickedCallback fills it.
		weekText.setText("");
		// fall back to the baby's hospital
		if (TextUtils.isEmpty(vaccineInfo.getHospitalname())) {
			// The current baby's hospital id and name are written into the record itself, so a
			// later VacModify sends them as the chosen hospital.
			BabyInfo babyInfo = BabyInfoManager.getCurrentBaby();
			vaccineInfo.setHospitalid(babyInfo.getHospitalid());
			vaccineInfo.setHospitalname(babyInfo.getHospitalname());
		}
		hospitalText.setText(vaccineInfo.getHospitalname());

		// 1 vaccinated, 2 replaced by another vaccine
		vaccineStatus=vaccineInfo.getNstatus();

		// already vaccinated, offer cancelling
		if (vaccineStatus==1) {
			// For any other status the button keeps the label from the layout.
			confirmText.setText("取消接种");
		}
	}

	/**
	 * bind button listeners
	 */
	private void bindListeners(){
		// All three views share onClick, which tells them apart by view id.
		confirmText.setOnClickListener(this);
		hospitalLayout.setOnClickListener(this);
		timeLayout.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tv_confirm:

				// Statuses 0 and 3 take the same path and send the date and hospital now shown.
				if (vaccineStatus == 0 || vaccineStatus == 3) {
					submitModify();
				}
				// cancel vaccine
				else if (vaccineStatus == 1) {
					cancelVaccine();
				}
				// replaced by another vaccine
				else if(vaccineStatus == 2){
					// A replaced vaccine sends no request; the user only gets the toast.
					CommonUtils.showToast("该疫苗被替代");
				}
				break;
			case R.id.vaccine_info_rl_time:
				// The shown date is converted to the picker's format and used as the picker's
				// starting value.
				String date = DateUtil.toPickerDate(timeText.getText().toString());
				// TimePickedCallback is an inner class, so it writes actDate and weekText of this
				// activity directly.
				DatePickerHelper datePickerHelper = new DatePickerHelper(this, new TimePickedCallback(this), date);

				datePickerHelper.show(timeText);
				break;
			case R.id.vaccine_info_rl_hospital:
				Intent intent = new Intent(this, SetJZDActivity.class);
				// The chosen hospital comes back in onActivityResult under requestHospital.
				startActivityForResult(intent,requestHospital);
				break;
			default:
				break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 97 for the hospital request is taken; any other code, such as backing
		// out, leaves the current hospital as it is.
		if(requestHospital==requestCode&&resultCode==97){
			String hospitalname=data.getStringExtra("hospitalname");
			// A result without a "hospitalid" extra stores -1.
			int hospitalid=data.getIntExtra("hospitalid", -1);
			hospitalText.setText(hospitalname);
			// Updating the record is what makes the next VacModify send the new hospital.
			vaccineInfo.setHospitalid(hospitalid);
			vaccineInfo.setHospitalname(hospitalname);
		}
	}
	/**
	 * submit vaccine config modify
	 */
	private void submitModify() {
		HashMap<String, Object> params = new HashMap<>();
		// The date sent is the text timeText shows at tap time (a CharSequence), not the actDate
		// field.
		params.put("actdate", timeText.getText());
		// The baby id comes from AccountUtils, not from the babyInfo read in loadVaccine.
		params.put("babyid", AccountUtils.getBabyId());
		params.put("hospitalid", vaccineInfo.getHospitalid());
		params.put("hospitalname", vaccineInfo.getHospitalname());
		params.put("num", vaccineInfo.getNum());
		params.put("phonenum", AccountUtils.getPhoneNum());
		params.put("vacid", vaccineInfo.getVacid());

		String url = ApiUrls.VACCINE_BASE + "VacModify";
		HttpUtil.request(url, params, modifyCallback(),loadingDialog);
	}

	private HttpCallback modifyCallback() {
		return new ModifyCallback(this);
	}

	/**
	 * A cancel names the dose only by baby, vaccine id and dose number; no date or hospital is
	 * sent.
	 */
	private void cancelVaccine() {
		HashMap<String, Object> params = new HashMap<>();
		params.put("babyid", AccountUtils.getBabyId());
		params.put("num", vaccineInfo.getNum());
		params.put("phonenum", AccountUtils.getPhoneNum());
		params.put("vacid", vaccineInfo.getVacid());

		String url = ApiUrls.VACCINE_BASE + "VacCancel";
		HttpUtil.request(url, params, cancelCallback(),loadingDialog);
	}

	private HttpCallback cancelCallback() {
		// CancelCallback adds nothing to ModifyCallback, so a successful cancel also refreshes and
		// closes the screen.
		return new CancelCallback(this);
	}

	/** The picked date is the one sent; the weekday is shown beside it. */
	class TimePickedCallback implements DatePickerHelper.OnDatePickedListener {
		TimePickedCallback(VaccineJiezhongActivity activity) {
		}

		@Override
		public void onDatePicked(String date) {
			actDate = date;
			// Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday) and is used as the index
			// as it is, so R.array.weeks needs an entry at index 7; a Sunday reads entry 1.
			weekText.setText(getResources().getStringArray(R.array.weeks)[DateUtil2.toCalendar(date).get(Calendar.DAY_OF_WEEK)]);
		}
	}

	/** Done: the plan and the records are read again, the screen closes. */
	class ModifyCallback extends HttpCallback {
		ModifyCallback(VaccineJiezhongActivity activity) {
			super(activity);
		}

		@Override
		protected void onSuccess(BaseBean baseBean) {
			// The toast shows the message the server returned.
			CommonUtils.showToast(baseBean.getMessage());
			EventBus.getDefault().post(new VaccineRefresh());
			// setResult must come before finish for the caller to receive RESULT_OK.
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * Used for VacCancel; with no overrides, its success path is exactly that of ModifyCallback.
	 */
	class CancelCallback extends ModifyCallback {
		CancelCallback(VaccineJiezhongActivity activity) {
			super(activity);
		}
	}
}
