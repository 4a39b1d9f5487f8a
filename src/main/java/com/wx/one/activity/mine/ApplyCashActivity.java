/*
 * Form for a cash withdrawal. Tapping the title's right-hand text reads the account, name and
 * amount fields and, when none is empty, posts them to the wallet's userCash endpoint. On success
 * CashCallback shows the server message, posts a CommonEvent carrying EVENT_BUS_STATUS_GOLD on the
 * EventBus and closes the form.
 */
package com.wx.one.activity.mine;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.wx.one.R;
import com.wx.one.base.BaseActivity;
import com.wx.one.bean.BaseBean;
import com.wx.one.bean.CommonEvent;
import com.wx.one.bean.FixedValue;
import com.wx.one.callback.HttpCallback;
import com.wx.one.util.ApiUrls;
import com.wx.one.util.CommonUtils;
import com.wx.one.util.DialogUtil;
import com.wx.one.util.HttpUtil;
import com.wx.one.widget.ClearEditText;

import java.util.HashMap;

import io.rong.eventbus.EventBus;

public class ApplyCashActivity extends BaseActivity implements View.OnClickListener{

	private ClearEditText accountEdit;
	private ClearEditText nameEdit;
	private ClearEditText moneyEdit;
	private Dialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tixian);
		initViews();
	}

	/**
	 * The right-hand title text acts as the submit button; its click lands in onClick under
	 * R.id.title_right_tv.
	 */
	private void initViews(){
		initTitle();
		title_name.setText(R.string.apply_cash_text100);
		title_name.setTextColor(getResources().getColor(R.color.m44));
		title_right_tv.setText(R.string.apply_cash_text6);
		title_right_tv.setTextColor(getResources().getColor(R.color.m44));
		title_right_tv.setVisibility(View.VISIBLE);
		title_right_tv.setOnClickListener(this);
		accountEdit = (ClearEditText) getView(R.id.et_account);
		nameEdit = (ClearEditText) getView(R.id.et_name);
		moneyEdit = (ClearEditText) getView(R.id.et_money);
		loadingDialog = DialogUtil.createLoadingDialog(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_right_tv:
				submitCash();
				break;

			default:

				break;
		}

	}

	/**
	 * submit withdraw cash request
	 */
	private void submitCash() {
		// Prefixing "" turns each Editable into a String, which is the form the empty check and
		// the request parameters use.
		String account = ""+accountEdit.getText();
		String name = ""+nameEdit.getText();
		String amount = ""+moneyEdit.getText();
		// Any empty field ends the method silently, with no toast and no request.
		if(TextUtils.isEmpty(account)||TextUtils.isEmpty(name)||TextUtils.isEmpty(amount)){
			return;
		}
		HashMap<String, Object> params = new HashMap<>();
		params.put("account", account);
		params.put("name", name);
		// The amount is sent as the typed string; no numeric check or conversion happens here.
		params.put("amount", amount);
		String url = ApiUrls.WALLET_BASE + "userCash";
		HttpUtil.request(url, params, cashCallback(),loadingDialog);

	}

	private HttpCallback cashCallback() {
		return new CashCallback(this);
	}

	/** The withdrawal was taken from the balance: the gold screen reloads it and this form closes. */
	static class CashCallback extends HttpCallback {
		/**
		 * The class is static, so it holds the activity in this field to be able to finish it.
		 */
		private final ApplyCashActivity activity;

		CashCallback(ApplyCashActivity activity) {
			super(activity);
			this.activity = activity;
		}

		@Override
		protected void onSuccess(BaseBean bean) {
			CommonUtils.showToast(bean.getMessage());
			EventBus.getDefault().post(new CommonEvent(FixedValue.EVENT_BUS_STATUS_GOLD));
			activity.finish();
		}
	}
}
