/*
 * Binds HospitalInfo rows with the name, the address, and a check mark driven by each item's own
 * selection flag.
 */
package com.wx.one.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wx.one.R;
import com.wx.one.base.CommonBaseAdapter;
import com.wx.one.bean.HospitalInfo;

import java.util.List;

/**
 * Vaccination points as rows: name, address, and a mark on the chosen one.
 */
public class HospitalAdapter extends CommonBaseAdapter<HospitalInfo> {

	public HospitalAdapter(Context context, List<HospitalInfo> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : View.inflate(mContext, R.layout.item_hospital, null);
		HospitalInfo hospital = mList.get(position);
		((TextView) getViewById(row, R.id.item_hospital_name)).setText(hospital.getName());
		((TextView) getViewById(row, R.id.item_hospital_addr)).setText(hospital.getAddress());
		// The mark reads isselect on every bind, so changing the selection means updating the
		// items and then calling notifyDataSetChanged. INVISIBLE keeps the mark's space, so the
		// texts do not shift.
		getViewById(row, R.id.item_hospital_check).setVisibility(hospital.isselect() ? View.VISIBLE : View.INVISIBLE);
		return row;
	}
}
