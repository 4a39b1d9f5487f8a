/*
 * Binds DiscountCouponInfo rows, formatting the amount, the condition and the validity period
 * through string resources.
 */
package com.wx.one.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wx.one.R;
import com.wx.one.base.CommonBaseAdapter;
import com.wx.one.bean.DiscountCouponInfo;

import java.util.ArrayList;

/**
 * The user's coupons: name, amount off, the least order it applies to, and its period.
 */
public class CouponAdapter extends CommonBaseAdapter<DiscountCouponInfo> {

	public CouponAdapter(Activity context, ArrayList<DiscountCouponInfo> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_coupon, null);
		}
		// Amount and condition go in as format arguments of coupon_amount and coupon_condition;
		// the period uses both dates trimmed by date.
		DiscountCouponInfo coupon = mList.get(position);
		((TextView) getViewById(convertView, R.id.ic_tv_name)).setText(coupon.getName());
		((TextView) getViewById(convertView, R.id.ic_tv_amount)).setText(mContext.getString(R.string.coupon_amount, coupon.getAmount()));
		((TextView) getViewById(convertView, R.id.ic_tv_condition)).setText(mContext.getString(R.string.coupon_condition, coupon.getCondition()));
		((TextView) getViewById(convertView, R.id.ic_tv_date)).setText(mContext.getString(R.string.coupon_date,
				date(coupon.getBegindate()), date(coupon.getEnddate())));
		return convertView;
	}

	/**
	 * Keeps only the first ten characters, so a 19-character date-time string loses its last nine.
	 * Null or anything shorter than ten gives an empty string instead of throwing from substring.
	 */
	private static String date(String datetime) {
		return datetime == null || datetime.length() < 10 ? "" : datetime.substring(0, 10);
	}
}
