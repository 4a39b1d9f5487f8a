/*
 * Lets the user ask for a call from a consultant. onConsultantCall shows the loading dialog and
 * posts the user id, and CallCallback either confirms with a message and opens the list of current
 * calls, or passes the error to the shared failure handling.
 */
package com.wx.one.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.wx.one.R;
import com.wx.one.base.BaseActivity;
import com.wx.one.callback.HttpCallback;
import com.wx.one.util.AccountUtils;
import com.wx.one.util.ApiUrls;
import com.wx.one.util.DialogUtil;
import com.wx.one.util.HttpUtil;

import java.util.HashMap;

/**
 * 
 * 意见向导
 */
public class ConsultantCallActivity extends BaseActivity {

	private View contentView;
	private Dialog loadingDialog;
	private Handler handler = new Handler();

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
		contentView = View.inflate(this, R.layout.activity_consultant, null);
		setContentView(contentView);
		initTitle();
		title_name.setText(R.string.label_consultant_title);
		loadingDialog = DialogUtil.createLoadingDialog(this);
	}

	/**
	 * Public with a single View parameter, the form Android needs for a click handler named in a
	 * layout.
	 */
	public void onConsultantCall(View view) {
		loadingDialog.show();
		requestCall();
	}

	private void requestCall() {
		HashMap<String, Object> params = new HashMap<>();
		// Only the user id is sent with the request.
		params.put("userid", AccountUtils.getUserId());
		HttpUtil.post(ApiUrls.consultBaseUrl + "CallConsultant", params,
				createCallback(), loadingDialog);
	}

	private HttpCallback createCallback() {
		return new CallCallback(this);
	}

	/** The call is asked for: show it among the current calls. */
	static class CallCallback extends HttpCallback {
		private final ConsultantCallActivity activity;

		CallCallback(ConsultantCallActivity activity) {
			super(activity);
			this.activity = activity;
		}

		@Override
		public void callbackResult(Object object, boolean result, String msg, int responseCode) {
			if (result) {
				com.wx.one.util.CommonUtils.showToast(R.string.consultant_called);
				// On success the list screen is opened over this one; this screen stays open.
				activity.startActivity(new android.content.Intent(activity, ConsultantListActivity.class));
			} else {
				onFailure(msg);
			}
		}
	}
}
