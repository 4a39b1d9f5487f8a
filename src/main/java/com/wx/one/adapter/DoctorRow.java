/*
 * Fills the shared item_doctor_row layout with a doctor's picture and five texts, reusing the
 * given row or inflating a new one.
 */
package com.wx.one.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.wx.one.R;

/**
 * One doctor row (layout item_doctor_row), shared by the doctor lists.
 */
final class DoctorRow {

	/**
	 * A row passed in must be an item_doctor_row, since each view is looked up by its id in that
	 * layout.
	 */
	static View fill(Context context, View row, String picpath, String name, String title, String place, String skill, String extra) {
		if (row == null) {
			row = View.inflate(context, R.layout.item_doctor_row, null);
		}
		ImageView header = (ImageView) row.findViewById(R.id.idr_iv_header);
		// Reset to the default portrait first, so a recycled row never keeps the previous doctor's
		// picture and an empty picpath leaves the default showing.
		header.setImageResource(R.drawable.default_portrait);
		if (!TextUtils.isEmpty(picpath)) {
			ImageLoader.getInstance().displayImage(picpath, header);
		}
		((TextView) row.findViewById(R.id.idr_tv_name)).setText(name);
		((TextView) row.findViewById(R.id.idr_tv_title)).setText(title);
		((TextView) row.findViewById(R.id.idr_tv_hospital)).setText(place);
		((TextView) row.findViewById(R.id.idr_tv_skill)).setText(skill);
		((TextView) row.findViewById(R.id.idr_tv_extra)).setText(extra);
		return row;
	}
}
