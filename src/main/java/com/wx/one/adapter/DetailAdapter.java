/*
 * Binds IntegralTaskBean ledger lines: the title, the silver amount through the integral_silver
 * resource, and the creation time.
 */
package com.wx.one.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wx.one.R;
import com.wx.one.base.CommonBaseAdapter;
import com.wx.one.bean.IntegralTaskBean;

import java.util.List;

/**
 * The silver-coin ledger: what earned the coins, when, and how many.
 */
public class DetailAdapter extends CommonBaseAdapter<IntegralTaskBean> {

	public DetailAdapter(Activity context, List<IntegralTaskBean> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated once per recycled slot; later binds reuse it.
			convertView = View.inflate(mContext, R.layout.item_integral_task, null);
		}
		// The view with id iit_tv_state holds the creation date. All three views are set on each
		// bind, so recycled rows carry nothing over.
		IntegralTaskBean line = mList.get(position);
		((TextView) getViewById(convertView, R.id.iit_tv_title)).setText(line.getTitle());
		((TextView) getViewById(convertView, R.id.iit_tv_silver)).setText(mContext.getString(R.string.integral_silver, line.getSilver()));
		((TextView) getViewById(convertView, R.id.iit_tv_state)).setText(line.getCreatedate());
		return convertView;
	}
}
