package com.wx.one.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wx.one.R;
import com.wx.one.adapter.ConsultantAdapter;
import com.wx.one.base.BaseActivity;
import com.wx.one.bean.Consultant;
import com.wx.one.callback.HttpCallback;
import com.wx.one.util.AccountUtils;
import com.wx.one.util.ApiUrls;
import com.wx.one.util.CommonUtils;
import com.wx.one.util.DialogUtil;
import com.wx.one.util.HttpUtil;
import com.wx.one.widget.RatingView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 意见向导 问诊
 * 
 */
public class ConsultantListActivity extends BaseActivity {

	/**
	 * This screen shows the user's current consultation and allows cancelling the call and rating
	 * it.
	 */
	private View contentView;

	ListView listView;
	ArrayList<Consultant> consultants;
	ConsultantAdapter adapter;
	Dialog loadingDialog;
	Dialog commentDialog;
	/**
	 * This is sent as-is by both the cancel and the evaluation requests. It is null until
	 * something assigns it.
	 */
	String callId;

	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView = View.inflate(this, R.layout.activity_consultant_list,
				null);
		setContentView(contentView);
		initTitle();
		title_name.setText(R.string.mine_text31);
		title_right_tv.setVisibility(View.VISIBLE);
		title_right_tv.setOnClickListener(new TitleRightClickListener(this));
		consultants = new ArrayList<>();
		listView = (ListView) CommonUtils.getView(contentView, R.id.listview);
		listView.setDivider(null);
		adapter = new ConsultantAdapter(this, consultants);
		listView.setAdapter(adapter);
		loadingDialog = DialogUtil.createLoadingDialog(this);
		// The dialog is shown before the request for the current consultation, which receives it.
		loadingDialog.show();
		loadCurrentConsult();
	}

	final void showCommentDialog() {
		// A new dialog is built only when none is showing, so repeated taps never stack dialogs.
		if (commentDialog == null || !commentDialog.isShowing()) {
			commentDialog = new Dialog(this, R.style.bubble_dialog);
			LayoutInflater inflater = getLayoutInflater();
			View v_popup = inflater.inflate(R.layout.dialog_comment_consultant,
					null);
			RatingView ratingView = (RatingView) v_popup
					.findViewById(R.id.rating_view);
			EditText editText = (EditText) v_popup.findViewById(R.id.et_comment);
			TextView okTv = (TextView) v_popup.findViewById(R.id.tv_ok);
			okTv.setOnClickListener(new SubmitClickListener(this, ratingView,
					editText));

			commentDialog.setContentView(v_popup);

			Window dialogWindow = commentDialog.getWindow();
			WindowManager.LayoutParams params = dialogWindow.getAttributes();
			// The product is already an integer before Math.round, so the width is a whole three
			// quarters of the screen. For example, 1080 px gives 810 px.
			params.width = Math.round(CommonUtils.getScreenSize(this).x * 3 / 4);
			dialogWindow.setAttributes(params);
			commentDialog.show();
		}
	}

	private void loadCurrentConsult() {
		HashMap<String, Object> params = new HashMap<>();
		params.put("userid", AccountUtils.getUserId());
		HttpUtil.post(ApiUrls.consultBaseUrl + "GetCurrentWxConsultDetail",
				params, createDetailCallback(), loadingDialog);
	}

	private HttpCallback createDetailCallback() {
		return new DetailCallback(this);
	}

	final void cancelCall() {
		// With no network, the dialog is dismissed and no cancel request is made.
		if (!CommonUtils.isNetworkAvailable()) {
			loadingDialog.dismiss();
		} else {
			HashMap<String, Object> params = new HashMap<>();
			params.put("callid", callId);
			HttpUtil.post(ApiUrls.consultBaseUrl + "CallCancel", params,
					createCancelCallback(), loadingDialog);
		}
	}

	private HttpCallback createCancelCallback() {
		return new CancelCallback(this);
	}

	/**
	 * The star count and text are sent with the current callId.
	 */
	final void submitEvaluation(int starNum, String comments) {
		HashMap<String, Object> params = new HashMap<>();
		params.put("callid", callId);
		params.put("evaluate", starNum);
		params.put("content", comments);
		HttpUtil.post(ApiUrls.consultBaseUrl + "SubmitEvaluation", params,
				createSubmitCallback(), loadingDialog);
	}

	private HttpCallback createSubmitCallback() {
		return new EvaluationCallback(this);
	}

}
