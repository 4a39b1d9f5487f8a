/*
 * Lets the user rate a finished consultation or service and send a comment to the server. onCreate
 * binds the views, and fillData then takes the advisory from the intent and shows the user's
 * header, the question time and the question. A submit click builds the request from the advisory
 * id, the star rating and the comment text. ScoreHttpCallback closes the screen with RESULT_OK on
 * success so that the caller can react. dispatchTouchEvent hides the soft keyboard when a press
 * lands outside the focused EditText.
 */
package com.wx.one.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.wx.one.R;
import com.wx.one.base.BaseActivity;
import com.wx.one.bean.OnlineAdvisoryDetail;
import com.wx.one.bean.ServiceInfo;
import com.wx.one.bean.UserInfo;
import com.wx.one.callback.HttpCallback;
import com.wx.one.util.ApiUrls;
import com.wx.one.util.DateUtil2;
import com.wx.one.util.DialogUtil;
import com.wx.one.util.HttpUtil;
import com.wx.one.util.UserInfoManager;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 服务完成后的评论和打分
 */
public class ScoreActivity extends BaseActivity implements View.OnClickListener {
	private View contentView;
	private RatingBar ratingBar;
	private TextView submitView;
	private EditText commentEdit;

	private ProgressDialog progressDialog;
	private TextView genderText;
	private TextView questionText;
	private ImageView headerImage;
	private TextView nameText;
	private ImageView genderImage;
	private TextView timeText;
	private TextView doctorDesView;

	/**
	 * Set by fillData from one of the two intent extras; submitScore reads its id, so it must be
	 * set before the submit button can be pressed.
	 */
	private OnlineAdvisoryDetail advisoryDetail;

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
		contentView = View.inflate(this, R.layout.activity_pingfen, null);
		setContentView(contentView);
		initViews();
		fillData();
	}

	private void initViews() {
		initTitle();
		title_name.setText(R.string.service_text14);
		ratingBar = (RatingBar) getView(contentView, R.id.ap_ratingbar);
		submitView = (TextView) getView(contentView, R.id.ap_tv_submit);
		commentEdit = (EditText) findViewById(R.id.et_score_comment);
		genderText = (TextView) getView(R.id.ap_tv_q);
		questionText = (TextView) getView(R.id.ap_tv_question);
		headerImage = (ImageView) getView(R.id.ap_iv_header);
		nameText = (TextView) getView(R.id.ap_tv_name);
		genderImage = (ImageView) getView(R.id.ap_iv_sex);
		timeText = (TextView) getView(R.id.ap_tv_time);

		// This single progress dialog is created once and handed to every submit request, together
		// with the callback.
		progressDialog = DialogUtil.createProgressDialog(this, "");

		bindListeners();
	}

	private void bindListeners() {
		submitView.setOnClickListener(this);
	}

	/**
	 * Reads the "OnlineAdvisory" extra, or the "ServiceInfo" one that the service detail screens pass.
	 * The header, time and question are filled only when a logged-in UserInfo exists. getTime() is treated as epoch milliseconds.
	 */
	private void fillData() {
		advisoryDetail = (OnlineAdvisoryDetail) this.getIntent()
				.getSerializableExtra("OnlineAdvisory");
		if (advisoryDetail == null) {
			advisoryDetail = OnlineAdvisoryDetail.of((ServiceInfo) getIntent().getSerializableExtra("ServiceInfo"));
		}
		UserInfo userInfo = UserInfoManager.getUserInfo();
		if (userInfo != null) {
			ImageLoader.getInstance().displayImage(userInfo.getPicpath(),
					headerImage, options);
			nameText.setText(userInfo.getName());
			timeText.setText(DateUtil2.format(new Date(advisoryDetail.getTime()),
					"MM-dd HH:mm"));
			questionText.setText(advisoryDetail.getQuestion());

			// Only the exact string "男" selects the boy icon and the blue label. Any other value,
			// null included, gets the girl icon and the red label.
			if ("男".equals(advisoryDetail.getSex())) {
				genderImage.setImageResource(R.drawable.ic_boy);
				genderText.setTextColor(getResources().getColor(R.color.blue_1));
			} else {
				genderImage.setImageResource(R.drawable.ic_girl);
				genderText.setTextColor(getResources().getColor(R.color.mred4));
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Only the submit button is registered with this listener; any other id falls through the
		// switch and does nothing.
		switch (v.getId()) {
			case R.id.ap_tv_submit:
				submitScore();
				break;
		}
	}

	/**
	 * Example: three and a half stars on consult 42 with the text "good" sends consultId 42, stars
	 * 3.5f and comment "good" to CONSULT_URL plus "finishConsult". An empty comment box is sent as
	 * an empty string.
	 */
	private void submitScore() {
		String comment = commentEdit.getText().toString();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("consultId", advisoryDetail.getId());
		params.put("stars", ratingBar.getRating());
		params.put("comment", comment);

		String url = ApiUrls.CONSULT_URL + "finishConsult";
		HttpUtil.request(url, params, createSubmitCallback(), progressDialog);
	}

	private HttpCallback createSubmitCallback() {
		return new ScoreHttpCallback(this);
	}


	// 触摸非editText区域,隐藏键盘
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The check runs only on ACTION_DOWN, and the event is always passed on to super, so taps
		// still reach the views underneath.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isTouchOutsideEditText(v, ev)) {
				hideKeyboard(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * touch是否在editText外
	 */
	private boolean isTouchOutsideEditText(View v, MotionEvent event) {
		// The view's bounds come from getLocationInWindow plus its width and height, and are
		// compared with the event's coordinates. Example: an EditText at (10, 200) of size 300x80
		// covers x 10 to 310 and y 200 to 280, so a press at (50, 250) is inside and one at (50,
		// 300) is outside. The comparisons are strict, so a press exactly on an edge counts as
		// outside. With no focused view, or one that is not an EditText, the method returns false
		// and the keyboard is left alone.
		if (v != null && (v instanceof EditText)) {
			int[] location = {0, 0};
			v.getLocationInWindow(location);
			int left = location[0], top = location[1], bottom = top + v.getHeight(), right = left + v
				.getWidth();
			return !(event.getX() > left && event.getX() < right && event.getY() > top && event.getY
					() < bottom);
		}
		return false;
	}

	private void hideKeyboard(IBinder token) {
		// A null token means there is no window to close the keyboard for, so nothing is done.
		// HIDE_NOT_ALWAYS keeps the keyboard up if it was shown with SHOW_FORCED.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(
					Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
				InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/** The rating is saved: the screen that asked for it hides its rating entry. */
	static class ScoreHttpCallback extends HttpCallback {
		private final ScoreActivity activity;

		ScoreHttpCallback(ScoreActivity activity) {
			super(activity);
			this.activity = activity;
		}

		@Override
		public void callbackResult(Object object, boolean result, String msg, int responseCode) {
			// setResult has to come before finish so that the result reaches the calling screen's
			// onActivityResult. Failures pass the server message to the base class's onFailure,
			// and the screen stays open.
			if (result) {
				com.wx.one.util.CommonUtils.showToast(R.string.score_done);
				activity.setResult(RESULT_OK);
				activity.finish();
			} else {
				onFailure(msg);
			}
		}
	}
}
