/*
 * Binds the user's doctors into item_my_doctor rows, each with an inline category header and a
 * DoctorRow body, and supplies header text for the sticky header list. Tapping a row opens
 * NewDoctorDetailActivity with the doctor's id.
 */
package com.wx.one.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wx.one.R;
import com.wx.one.activity.NewDoctorDetailActivity;
import com.wx.one.base.CommonBaseAdapter;
import com.wx.one.bean.Doctor;
import com.wx.one.widget.MyStickyListHeadersListView;

import java.util.ArrayList;

/**
 * My doctors, grouped by category (signed, followed) under a header each; a row opens the doctor.
 */
public class DoctorAdapter extends CommonBaseAdapter<Doctor> implements MyStickyListHeadersListView.HeaderAdapter {

	public DoctorAdapter(Activity context, ArrayList<Doctor> list) {
		super(context, list);
	}

	@Override
	public String getHeaderText(int position) {
		return mList.get(position).getCategoryName();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Doctor d = mList.get(position);
		// A fresh row is inflated on every call, so header visibility and the click listener never
		// carry over from another doctor.
		View row = View.inflate(mContext, R.layout.item_my_doctor, null);
		TextView header = (TextView) getViewById(row, R.id.imd_tv_header);
		// Shows the header only on the first doctor of a category run. With category ids 1,1,2,
		// only positions 0 and 2 get one, so the list must keep each category together.
		boolean first = position == 0 || mList.get(position - 1).getCategoryId() != d.getCategoryId();
		header.setVisibility(first ? View.VISIBLE : View.GONE);
		header.setText(d.getCategoryName());
		DoctorRow.fill(mContext, getViewById(row, R.id.imd_row), d.getPicpath(), d.getDoctorname(), d.getTitle(),
				d.getHospitaldept(), d.getSkill(), d.getEvaluate() >= 0 ? "评分 " + d.getEvaluate() : "");
		getViewById(row, R.id.imd_row).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.startActivity(new Intent(mContext, NewDoctorDetailActivity.class).putExtra("DoctorId", d.getDoctorid()));
			}
		});
		return row;
	}
}
