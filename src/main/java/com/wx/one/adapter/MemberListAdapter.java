/*
 * Binds MenberInfo rows into item_family_member, reusing recycled rows.
 */
package com.wx.one.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wx.one.R;
import com.wx.one.base.CommonBaseAdapter;
import com.wx.one.bean.MenberInfo;

import java.util.List;

/**
 * Family members as rows: remark name (else name) and phone number.
 */
public class MemberListAdapter extends CommonBaseAdapter<MenberInfo> {

	public MemberListAdapter(Context context, List<MenberInfo> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : View.inflate(mContext, R.layout.item_family_member, null);
		// The remark name is used when present; an empty or null remark falls back to the user
		// name. The phone number goes through String.valueOf, so a numeric value is shown as its
		// digits.
		MenberInfo member = mList.get(position);
		((TextView) getViewById(row, R.id.item_member_name)).setText(
				TextUtils.isEmpty(member.getRemarkName()) ? member.getUserName() : member.getRemarkName());
		((TextView) getViewById(row, R.id.item_member_phone)).setText(String.valueOf(member.getPhonenum()));
		return row;
	}
}
