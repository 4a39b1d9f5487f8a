package com.wx.one.activity.mine;

import android.app.Dialog;
import android.content.Context;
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

/**
 * Points screen. On open it fetches the account of the logged-in phone number, and AccountCallback
 * handles the reply.
 */
public class MyIntegralActivity extends BaseActivity {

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
		// The right title icon opens the points rules through IntegralRuleListener.
		title_right_iv.setOnClickListener(new IntegralRuleListener(this));

		integralText = (TextView) getView(R.id.am_tv_integral);

		progressDialog = DialogUtil.createProgressDialog((Context) this);
	}

	/** 加载数据 */
	private void loadData() {
		requestAccount();
	}

	private void requestAccount() {
		HashMap<String, Object> params = new HashMap<>();
		params.put("phonenum", AccountUtils.getPhoneNum());
		String url = ApiUrls.ACCOUNT_URL + "GetUserAccount";
		// The progress dialog is handed to the request instead of being shown here.
		HttpUtil.requestWithDialog(url, params, createAccountCallback(), progressDialog);
	}

	private HttpCallback createAccountCallback() {
		return new AccountCallback(this);
	}
}
