/*
 * Shows the user agreement text that the server returns. initView wires the back arrow to close
 * the host activity and sets a local title. initData then sends an empty parameter map to the
 * agreement call and, on success, replaces the title and body with the server's fields.
 */
package com.wx.one.fragment.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wx.one.R;
import com.wx.one.base.BaseOtherFragment;
import com.wx.one.bean.BaseBean;
import com.wx.one.bean.FixedValue;
import com.wx.one.callback.HttpCallback;
import com.wx.one.util.ApiUrls;
import com.wx.one.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

/** 使用协议 (CommonActivity.PAGE_PROTOCOL_INFO): the user agreement as the server gives it (GetUserAgreement). */
public class ProtocolInfoFragment extends BaseOtherFragment {
	private View view;
	private TextView titleText;
	private TextView contentText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frag_protocol_info, container, false);
		return view;
	}

	@Override
	protected void initView() {
		getView(view, R.id.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.finish();
			}
		});
		titleText = (TextView) getView(view, R.id.title_name);
		titleText.setText(R.string.protocol_title);
		contentText = (TextView) getView(view, R.id.fpi_tv_content);
	}

	@Override
	protected void initData() {
		HttpUtil.request(ApiUrls.BASE_URL + FixedValue.RECTYPE_GetUserAgreement, new HashMap<String, Object>(), new HttpCallback(mContext) {
			@Override
			protected void onSuccess(BaseBean baseBean) {
				// The response's data is cast straight to a JSONObject, so this handler expects
				// the agreement as an object, not an array.
				JSONObject agreement = (JSONObject) baseBean.getData();
				titleText.setText(agreement.optString("title"));
				// optString yields an empty string for a missing key, so an absent field blanks
				// the view. Each \r\n pair becomes a single \n before display.
				contentText.setText(agreement.optString("content").replace("\r\n", "\n"));
			}
		});
	}
}
