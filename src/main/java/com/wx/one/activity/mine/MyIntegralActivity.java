/*
 * Shows the user's points. On create, one GetUserAccount request is sent with the account phone
 * number, and AccountCallback writes the reply's "points" field into integralText. The title's
 * explain icon opens IntegralExplainActivity.
 */
package com.wx.one.activity.mine;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.wx.one.R;
import com.wx.one.base.BaseActivity;
import com.wx.one.callback.HttpCallback;
import com.wx.one.util.AccountUtils;
import com.wx.one.util.ApiUrls;
import com.wx.one.util.DialogUtil;
import com.wx.one.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class MyIntegralActivity extends BaseActivity {

	/**
	 * Package-private so AccountCallback can write the points into it.
	 */
	TextView integralText;

	private Dialog progressDialog;
	private View rootView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = View.inflate(this, R.layout.activity_mygold, null);
		setContentView(rootView);
		initViews();
		loadData();
	}

	private void initViews() {
		initTitle();
		title_name.setText(R.string.mine_text17);
		title_right_iv.setImageResource(R.drawable.ic_explain);
		title_right_iv.setVisibility(View.VISIBLE);
		title_right_iv.setOnClickListener(new IntegralRuleListener(this));

		integralText = (TextView) getView(R.id.am_tv_integral);

		// Created after the views are found, so loadData can hand it to requestWithDialog.
		progressDialog = DialogUtil.createProgressDialog(this);
	}

	/** 加载数据 */
	private void loadData() {
		requestAccount();
	}

	private void requestAccount() {
		HashMap<String, Object> params = new HashMap<>();
		params.put("phonenum", AccountUtils.getPhoneNum());
		String url = ApiUrls.ACCOUNT_URL + "GetUserAccount";
		// requestWithDialog is given the progress dialog for the duration of the request.
		HttpUtil.requestWithDialog(url, params, createAccountCallback(), progressDialog);
	}

	private HttpCallback createAccountCallback() {
		return new AccountCallback(this);
	}

	/** Shows the points the server keeps for the account. */
	static class AccountCallback extends HttpCallback {
		private final MyIntegralActivity activity;

		AccountCallback(MyIntegralActivity activity) {
			super(activity);
			this.activity = activity;
		}

		@Override
		public void callbackResult(Object object, boolean result, String msg, int responseCode) {
			// Only a successful reply whose data is a JSONObject is shown; optString gives "" when
			// "points" is absent. Anything else goes to onFailure.
			if (result && object instanceof JSONObject) {
				activity.integralText.setText(((JSONObject) object).optString("points"));
			} else {
				onFailure(msg);
			}
		}
	}

	/** The explain icon opens the points rules. */
	static class IntegralRuleListener implements View.OnClickListener {
		private final MyIntegralActivity activity;

		IntegralRuleListener(MyIntegralActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.startActivity(new Intent(activity, IntegralExplainActivity.class));
		}
	}
}
