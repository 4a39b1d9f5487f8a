/*
 * Binds each task of the shared list to a reused or newly inflated row showing title, coin amount
 * and state.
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
 * The silver-coin tasks: what to do, the coins it earns, and whether it is done.
 */
public class TaskAdapter extends CommonBaseAdapter<IntegralTaskBean> {

	public TaskAdapter(Activity context, List<IntegralTaskBean> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_integral_task, null);
		}
		// The coin text is the integral_silver string formatted with the task's silver count. The
		// state text is chosen by isFinished between the done and to-do strings.
		IntegralTaskBean task = mList.get(position);
		((TextView) getViewById(convertView, R.id.iit_tv_title)).setText(task.getTitle());
		((TextView) getViewById(convertView, R.id.iit_tv_silver)).setText(mContext.getString(R.string.integral_silver, task.getSilver()));
		((TextView) getViewById(convertView, R.id.iit_tv_state)).setText(task.isFinished() ? R.string.integral_task_done : R.string.integral_task_todo);
		return convertView;
	}
}
