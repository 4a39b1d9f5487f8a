/*
 * Binds AppointDoctorInfo rows through DoctorRow, with the hospital and department joined by a
 * space and the price as the extra text.
 */
package com.wx.one.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.wx.one.base.CommonBaseAdapter;
import com.wx.one.bean.AppointDoctorInfo;

import java.util.ArrayList;

/**
 * Doctors to book (GetDoctorListV3 / V4): picture, name, title, hospital and department, skills, price.
 */
public class DoctorListAdapter2 extends CommonBaseAdapter<AppointDoctorInfo> {

	public DoctorListAdapter2(Activity context, ArrayList<AppointDoctorInfo> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppointDoctorInfo d = mList.get(position);
		// The recycled row is passed to DoctorRow.fill, which inflates one only when none is
		// given; a price of 50 shows "50元/次".
		return DoctorRow.fill(mContext, convertView, d.getPicpath(), d.getDoctorname(), d.getDoctortitle(),
				d.getHospitalname() + " " + d.getHospitaldept(), d.getSkill(), d.getPrice() + "元/次");
	}
}
