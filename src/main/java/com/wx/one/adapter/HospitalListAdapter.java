/*
 * Binds HospitalSearchInfo rows, inflating item_hospital_row only when no recycled row is given.
 */
package com.wx.one.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wx.one.R;
import com.wx.one.base.CommonBaseAdapter;
import com.wx.one.bean.HospitalSearchInfo;

import java.util.ArrayList;

/**
 * Hospitals near the device (GetHospitalWithGPS): name, grade, address and distance.
 */
public class HospitalListAdapter extends CommonBaseAdapter<HospitalSearchInfo> {

	public HospitalListAdapter(Activity context, ArrayList<HospitalSearchInfo> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_hospital_row, null);
		}
		// All four texts come straight from the bean as strings, distance included, so any unit or
		// rounding is whatever getDistince returns. Each text is reset on every bind, so recycled
		// rows keep nothing.
		HospitalSearchInfo h = mList.get(position);
		((TextView) getViewById(convertView, R.id.ihr_tv_name)).setText(h.getName());
		((TextView) getViewById(convertView, R.id.ihr_tv_grade)).setText(h.getSgrade());
		((TextView) getViewById(convertView, R.id.ihr_tv_addr)).setText(h.getAddress());
		((TextView) getViewById(convertView, R.id.ihr_tv_dis)).setText(h.getDistince());
		return convertView;
	}
}
