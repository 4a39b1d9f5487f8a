/*
 * Collects free-text feedback, keeps a live character count under the text box, and sends the text
 * when the title's right-hand text is tapped. Empty text only produces a toast; otherwise
 * postFeedback posts the phone number, the text and type 1 to the FeedBack endpoint, and
 * FeedbackCallback thanks the user and closes the screen on success. Resume and pause are reported
 * to MobclickAgent for analytics.
 */
package com.wx.one.activity.mine;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.wx.one.R;
import com.wx.one.base.BaseActivity;
import com.wx.one.bean.BaseBean;
import com.wx.one.callback.HttpCallback;
import com.wx.one.util.AccountUtils;
import com.wx.one.util.ApiUrls;
import com.wx.one.util.CommonUtils;
import com.wx.one.util.DialogUtil;
import com.wx.one.util.HttpUtil;

import java.util.HashMap;

/**
 * Feedback activity to submit user feedback data to server
 *
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
	private static final String CLASS_NAME = "FeedbackActivity";
	private TextView contentText;
	/**
	 * Package-private so the static FeedbackWatcher can update it through the activity.
	 */
	TextView hintText;
	private Dialog loadingDialog ;// wait loading diaglog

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
		// Android requires requestWindowFeature before setContentView; called afterwards, it
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_feedback);
		contentText = (TextView) getView(R.id.editTextContent);
		hintText = (TextView) getView(R.id.tv_fb_yishuru);
		initTitle();
		title_name.setText(R.string.feedback_win_title);
		title_right_tv.setText(R.string.common_send);
		title_right_tv.setVisibility(View.VISIBLE);
		title_right_tv.setOnClickListener(this);
		loadingDialog = DialogUtil.createLoadingDialog(this);
		// The watcher is added after the views exist, and it rewrites the count after each edit.
		contentText.addTextChangedListener(new FeedbackWatcher(this));

	}
	

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.title_right_tv:
				submitFeedback();
				break;
			default:
				break;
		}
		
	}
	private void submitFeedback() {
		String feedback = contentText.getText().toString();
		// Only a zero-length text is refused; text made only of spaces is still sent.
		if(TextUtils.isEmpty(feedback)){
			CommonUtils.showToast(R.string.common_not_null);
		}else{
			postFeedback(feedback,AccountUtils.getPhoneNum());
		}
		
	}

	/**
	 * post feedback to server
	 * @param feedback feedback to submit
	 * @param phonenum user's phone number
	 */
	private void postFeedback(String feedback,String phonenum){
		HashMap<String, Object> params = new HashMap<>();
		params.put("phonenum", AccountUtils.getPhoneNum());
		params.put("feedback", feedback);
		// Every request from this screen sends type 1.
		params.put("type", 1);
		String url = ApiUrls.FEEDBACK_BASE + "FeedBack";
		HttpUtil.request(url, params, feedbackCallback(),loadingDialog);
	}
	
	private HttpCallback feedbackCallback() {
		return new FeedbackCallback(this);
	}

	/** The feedback was kept: thanks, and the screen closes. */
	static class FeedbackCallback extends HttpCallback {
		private final FeedbackActivity activity;

		FeedbackCallback(FeedbackActivity activity) {
			super(activity);
			this.activity = activity;
		}

		@Override
		protected void onSuccess(BaseBean bean) {
			CommonUtils.showToast(R.string.feedback_thanks);
			activity.finish();
		}
	}

	/** Counts the characters typed so far. */
	static class FeedbackWatcher implements TextWatcher {
		private final FeedbackActivity activity;

		FeedbackWatcher(FeedbackActivity activity) {
			this.activity = activity;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The length is the format argument of feedback_typed; after twelve typed characters
			// it receives 12.
			activity.hintText.setText(activity.getString(R.string.feedback_typed, s.length()));
		}
	}
}
