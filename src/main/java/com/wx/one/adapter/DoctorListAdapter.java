/*
 * Binds raw doctor JSONObjects into shared DoctorRow rows, reading fields with optString and
 * optInt so missing keys never throw.
 */
package com.wx.one.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.wx.one.base.CommonBaseAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Doctors as the server lists them (GetDoctorListWithServices, GetDoctorsInHospital): one row each
 * with picture, name, title, hospital and department, skills.
 */
public class DoctorListAdapter extends CommonBaseAdapter<JSONObject> {

	public DoctorListAdapter(Activity context, ArrayList<JSONObject> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JSONObject d = mList.get(position);
		// Uses doctorname and falls back to name. Hospital and department are joined with a space.
		// A missing focusvalue reads as 0 and shows "0人关注".
		return DoctorRow.fill(mContext, convertView, d.optString("picpath"), d.optString("doctorname", d.optString("name")),
				d.optString("title"), d.optString("hospitalname") + " " + d.optString("hospitaldept"), d.optString("skill"),
				d.optInt("focusvalue") + "人关注");
	}
}
