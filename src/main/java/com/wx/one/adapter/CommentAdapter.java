/*
 * Binds DoctorComment rows, reusing a recycled row when the list view hands one back.
 */
package com.wx.one.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.wx.one.R;
import com.wx.one.base.CommonBaseAdapter;
import com.wx.one.bean.DoctorComment;

import java.util.ArrayList;

/**
 * A doctor's reviews: who, stars, text, when.
 */
public class CommentAdapter extends CommonBaseAdapter<DoctorComment> {

	public CommentAdapter(Activity context, ArrayList<DoctorComment> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_comment_row, null);
		}
		DoctorComment c = mList.get(position);
		((TextView) getViewById(convertView, R.id.icr_tv_name)).setText(c.getName());
		((RatingBar) getViewById(convertView, R.id.icr_rb)).setRating((float) Math.max(c.getEvaluate(), 0));
		((TextView) getViewById(convertView, R.id.icr_tv_content)).setText(c.getEvacontent());
		((TextView) getViewById(convertView, R.id.icr_tv_time)).setText(c.getEvaluatetime());
		return convertView;
	}
}
