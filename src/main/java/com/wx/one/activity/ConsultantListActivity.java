/*
 * Shows the user's current consultant call and lets them cancel it or rate the consultant.
 * onCreate loads the current call, and DetailCallback fills consultants and keeps the first
 * entry's id in callId. Tapping the title action toasts when callId is null, and otherwise offers
 * cancel or rating. Both actions post callId, and on success they call loadCurrentConsult again so
 * the list and callId follow the server.
 */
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

	private View contentView;

	ListView listView;
	ArrayList<Consultant> consultants;
	ConsultantAdapter adapter;
	Dialog loadingDialog;
	/**
	 * The rating dialog; kept so a new one is not opened while it shows, and so EvaluationCallback
	 * can close it.
	 */
	Dialog commentDialog;
	/**
	 * Id of the current call, or null when there is none; sent by cancel and rating.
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
		// The title action is visible from the start but has empty text until a call is found.
		title_right_tv.setVisibility(View.VISIBLE);
		title_right_tv.setOnClickListener(new TitleRightClickListener(this));
		consultants = new ArrayList<>();
		listView = (ListView) CommonUtils.getView(contentView, R.id.listview);
		listView.setDivider(null);
		adapter = new ConsultantAdapter(this, consultants);
		listView.setAdapter(adapter);
		loadingDialog = DialogUtil.createLoadingDialog(this);
		loadingDialog.show();
		loadCurrentConsult();
	}

	final void showCommentDialog() {
		// A new dialog is built only when none is showing, so repeated taps do not stack dialogs.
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
			// The dialog is three quarters of the screen width; a 1080-pixel wide screen gives
			// 810.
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
		// Offline, the dialog shown by the caller is closed and no request is sent.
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
	 * Sends the star count and the comment text for the call in callId.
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

	/** The title's action on the current call: cancel it, or rate the consultant. */
	static class TitleRightClickListener implements View.OnClickListener {
		private final ConsultantListActivity activity;

		TitleRightClickListener(ConsultantListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Without a current call there is nothing to cancel or rate.
			if (activity.callId == null) {
				CommonUtils.showToast(R.string.consultant_none);
				return;
			}
			new android.support.v7.app.AlertDialog.Builder(activity)
					.setItems(R.array.consultant_actions, new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(android.content.DialogInterface dialog, int which) {
							// The first entry of the actions array cancels the call; any other
							// entry opens the rating dialog.
							if (which == 0) {
								// The dialog is shown before cancelCall, which closes it again
								// when there is no network.
								activity.loadingDialog.show();
								activity.cancelCall();
							} else {
								activity.showCommentDialog();
							}
						}
					}).show();
		}
	}

	/** The current call (none: an empty list); its id is what cancel and rating send. */
	static class DetailCallback extends HttpCallback {
		private final ConsultantListActivity activity;

		DetailCallback(ConsultantListActivity activity) {
			super(activity);
			this.activity = activity;
		}

		@Override
		public void callbackResult(Object object, boolean result, String msg, int responseCode) {
			if (!result) {
				onFailure(msg);
				return;
			}
			// The list and callId are reset before parsing, so no earlier call stays after a
			// reload.
			activity.consultants.clear();
			activity.callId = null;
			// A payload that is not a JSON array leaves the list empty and callId null.
			if (object instanceof org.json.JSONArray) {
				org.json.JSONArray calls = (org.json.JSONArray) object;
				for (int i = 0; i < calls.length(); i++) {
					activity.consultants.add(new Consultant(calls.optJSONObject(i)));
				}
			}
			if (!activity.consultants.isEmpty()) {
				activity.callId = String.valueOf(activity.consultants.get(0).getId());
			}
			// The action text is blank when there is no call, matching the toast the title click
			// shows.
			activity.title_right_tv.setText(activity.callId == null ? "" : activity.getString(R.string.consultant_action));
			activity.adapter.notifyDataSetChanged();
		}
	}

	/** The call is cancelled: the list is read again. */
	static class CancelCallback extends HttpCallback {
		private final ConsultantListActivity activity;

		CancelCallback(ConsultantListActivity activity) {
			super(activity);
			this.activity = activity;
		}

		@Override
		public void callbackResult(Object object, boolean result, String msg, int responseCode) {
			if (result) {
				CommonUtils.showToast(R.string.consultant_cancelled);
				activity.loadCurrentConsult();
			} else {
				onFailure(msg);
			}
		}
	}

	/** The rating is saved: the dialog closes and the list is read again. */
	static class EvaluationCallback extends HttpCallback {
		private final ConsultantListActivity activity;

		EvaluationCallback(ConsultantListActivity activity) {
			super(activity);
			this.activity = activity;
		}

		@Override
		public void callbackResult(Object object, boolean result, String msg, int responseCode) {
			if (result) {
				CommonUtils.showToast(R.string.score_done);
				activity.commentDialog.dismiss();
				// Reloading reads the call again after the rating is saved.
				activity.loadCurrentConsult();
			} else {
				onFailure(msg);
			}
		}
	}

	/** Sends the stars and the comment of the rating dialog. */
	static class SubmitClickListener implements View.OnClickListener {
		private final ConsultantListActivity activity;
		private final RatingView ratingView;
		private final EditText editText;

		SubmitClickListener(ConsultantListActivity activity, RatingView ratingView, EditText editText) {
			this.activity = activity;
			this.ratingView = ratingView;
			this.editText = editText;
		}

		@Override
		public void onClick(View v) {
			// The rating is rounded to whole stars; 3.5 becomes 4.
			activity.submitEvaluation(Math.round(ratingView.getRating()), editText.getText().toString());
		}
	}
}
