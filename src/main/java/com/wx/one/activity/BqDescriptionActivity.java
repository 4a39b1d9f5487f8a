/*
 * Lets the user describe a baby's illness for one doctor and submit it as a service order.
 * loadData reads all babies from the local LitePal store, the current baby and user, and the
 * doctor's id and name from the intent. Tapping the address row opens a dialog of baby names whose
 * pick replaces selectedBaby, and a text watcher shows the description's length. The title's
 * confirm button posts the order, and SubmitCallback opens ServiceDetailActivity with the returned
 * order and closes this screen. onActivityResult shows a date and time returned under the request
 * code held in requestCode.
 */
package com.wx.one.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.wx.one.R;
import com.wx.one.base.BaseActivity;
import com.wx.one.bean.BabyInfo;
import com.wx.one.bean.UserInfo;
import com.wx.one.callback.HttpCallback;
import com.wx.one.util.AccountUtils;
import com.wx.one.util.ApiUrls;
import com.wx.one.util.BabyInfoManager;
import com.wx.one.util.CommonUtils;
import com.wx.one.util.DialogUtil;
import com.wx.one.util.HttpUtil;
import com.wx.one.util.UserInfoManager;

import java.util.HashMap;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 病情描述
 * 
 */
public class BqDescriptionActivity extends BaseActivity implements
		View.OnClickListener {
	private View contentView;
	private RelativeLayout addrLayout;
	private EditText contentEdit;
	private RelativeLayout dateLayout;
	private TextView dateTv;
	private ProgressDialog progressDialog;
	/**
	 * Package-private so BabyChoiceListener can show the picked name.
	 */
	TextView babyNameTv;

	/** 选中的服务日期与时间 **/
	private String selectedDate;
	private String selectedTime;

	/**
	 * Shows the description's character count, kept current by DescriptionTextWatcher.
	 */
	TextView ysrTv;
	private Handler handler = new Handler();
	private UserInfo userInfo;
	/**
	 * All babies in the local store; its order matches the names in the choice dialog.
	 */
	List<BabyInfo> babyList;

	/**
	 * Starts as the current baby and is replaced by a dialog pick; its id and name go into the
	 * submitted order.
	 */
	BabyInfo selectedBaby;
	/**
	 * Compared with the code in onActivityResult; only results with this code (1) are read.
	 */
	private final int requestCode = 1;
	/** 问诊医生id **/
	private int doctorId;
	/** 问诊医生名 **/
	private String doctorName;
	private TextView doctorNameTv;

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
		contentView = View.inflate(this, R.layout.activity_bq_description, null);
		setContentView(contentView);
		initViews();
		loadData();
	}

	private void initViews() {
		initTitle();
		// loadData later sets a different title, so the one from loadData is what stays on screen.
		title_name.setText(R.string.bbinfo_text2);
		title_right_tv.setText(R.string.common_confirm);
		title_right_tv.setVisibility(View.VISIBLE);
		babyNameTv = (TextView) getView(contentView,
				R.id.abd_tv_babyname);
		addrLayout = (RelativeLayout) getView(contentView,
				R.id.af_rl_addr);
		contentEdit = (EditText) getView(contentView,
				R.id.abd_et_content);
		dateLayout = (RelativeLayout) getView(contentView,
				R.id.af_rl_date);
		dateTv = (TextView) getView(contentView, R.id.abd_tv_date);
		ysrTv = (TextView) getView(contentView, R.id.abd_tv_ysr);
		doctorNameTv = (TextView) getView(contentView,
				R.id.abd_tv_doctorname);

		progressDialog = DialogUtil.createLoadingDialog(this, "");

		bindListeners();
	}

	private void bindListeners() {
		title_right_tv.setOnClickListener(this);
		addrLayout.setOnClickListener(this);
		dateLayout.setOnClickListener(this);

		// Each edit updates the counter through the watcher.
		contentEdit.addTextChangedListener(new DescriptionTextWatcher(this));
	}

	private void loadData() {
		// LitePal's findAll returns every stored BabyInfo row.
		babyList = DataSupport.findAll(BabyInfo.class);
		selectedBaby = BabyInfoManager.getCurrentBaby();
		userInfo = UserInfoManager.getUserInfo();
		Intent intent = getIntent();
		// -1 when the intent has no doctor id; the value is sent unchanged as docid.
		doctorId = intent.getIntExtra("DoctorId", -1);
		doctorName = intent.getStringExtra("DoctorName");
		doctorNameTv.setText(doctorName);
		babyNameTv.setText(selectedBaby.getName());
		title_name.setText(R.string.appointment_text25);
	}

	@Override
	public void onClick(View v) {
		// Only the address row and the confirm button have cases; a click on the date row falls
		// through and does nothing.
		switch (v.getId()) {
		case R.id.af_rl_addr:
			showServiceDialog();
			break;
		case R.id.title_right_tv:
			submitService();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The parameter hides the field of the same name, so the field is reached through this.
		if (requestCode == this.requestCode) {
			if (resultCode == RESULT_OK && null != data) {
				selectedDate = data.getStringExtra("SelectServiceDate");
				selectedTime = data.getStringExtra("SelectServiceTime");
				// The two extras are joined with a single space for display.
				dateTv.setText(selectedDate + " " + selectedTime);
			}
		}
	}

	private void showServiceDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.service_text47);
		int size = babyList.size();
		// Names are copied in babyList order so a dialog index picks the same baby in both.
		String[] data = new String[size];
		for (int i = 0; i < size; i++) {
			data[i] = babyList.get(i).getName();
		}
		DialogInterface.OnClickListener clickListener = new BabyChoiceListener(
				this, data);
		dialog.setItems(data, clickListener);
		dialog.create().show();
	}

	private void submitService() {
		CharSequence des = contentEdit.getText();
		// Appending "" turns the editor's text into a String.
		String description = des + "";
		// An empty description shows a hint and sends nothing.
		if (TextUtils.isEmpty(description)) {
			CommonUtils.showToast(R.string.service_text2);
		} else {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("des", description);
			params.put("Phonenum", AccountUtils.getPhoneNum());
			params.put("babyid", selectedBaby.getBabyid());
			params.put("username", userInfo.getName());
			// Province, city and district are always sent as empty strings.
			params.put("provincename", "");
			params.put("cityname", "");
			params.put("districtname", "");
			params.put("babyname", selectedBaby.getName());
			params.put("docid", doctorId);
			params.put("docname", doctorName);
			// The service id is fixed at 1, and its display name comes from a string resource.
			params.put("serviceid", 1);
			params.put("servicename", getString(R.string.label_service_message));
			HttpUtil.post(ApiUrls.serviceBaseUrl + "SaveService", params,
					createCallback(), progressDialog);
		}
	}

	private HttpCallback createCallback() {
		return new SubmitCallback(this);
	}

	/** Shows how many characters the description has. */
	static class DescriptionTextWatcher implements android.text.TextWatcher {
		private final BqDescriptionActivity activity;

		DescriptionTextWatcher(BqDescriptionActivity activity) {
			this.activity = activity;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(android.text.Editable s) {
			// Runs after every change, so the counter always shows the current length.
			activity.ysrTv.setText(String.valueOf(s.length()));
		}
	}

	/** The baby picked in the dialog becomes the one the question is about. */
	static class BabyChoiceListener implements DialogInterface.OnClickListener {
		private final BqDescriptionActivity activity;
		private final String[] names;

		BabyChoiceListener(BqDescriptionActivity activity, String[] names) {
			this.activity = activity;
			this.names = names;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// which is an index into both the names array and babyList, since both were built in
			// the same order.
			activity.selectedBaby = activity.babyList.get(which);
			activity.babyNameTv.setText(names[which]);
		}
	}

	/** The question is saved as a service order: show it (to pay for it) and close. */
	static class SubmitCallback extends HttpCallback {
		private final BqDescriptionActivity activity;

		SubmitCallback(BqDescriptionActivity activity) {
			super(activity);
			this.activity = activity;
		}

		@Override
		public void callbackResult(Object object, boolean result, String msg, int responseCode) {
			// A failed result goes to the shared failure handling and does not close the screen.
			if (!result) {
				onFailure(msg);
				return;
			}
			CommonUtils.showToast(R.string.service_text3);
			// Only a JSONObject payload is turned into a ServiceInfo with Gson and passed on; any
			// other payload skips the detail screen.
			if (object instanceof org.json.JSONObject) {
				Intent intent = new Intent(activity, ServiceDetailActivity.class);
				intent.putExtra("ServiceInfo", new com.google.gson.Gson().fromJson(object.toString(), com.wx.one.bean.ServiceInfo.class));
				activity.startActivity(intent);
			}
			// On success the screen closes whether or not the detail screen was opened.
			activity.finish();
		}
	}
}
