/*
 * Gives list adapters the count, item and id handling over one list shared with the caller, so
 * subclasses only draw rows.
 */
package com.wx.one.base;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表 Adapter 的基类：持有上下文和数据集合，子类只需实现 getView。
 * 子类与调用者共用同一个 mList，数据变化后调用 notifyDataSetChanged 即可刷新。
 */
public abstract class CommonBaseAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected List<T> mList;

	public CommonBaseAdapter(Context context, List<T> list) {
		this.mContext = context;
		this.mList = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so an adapter can be set before the data arrives.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	/**
	 * 行 id 即数据在 mList 中的下标，列表带头部时调用者可以用 id 取数据
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 在行视图中按 id 查找控件
	 */
	protected View getViewById(View view, int id) {
		return view.findViewById(id);
	}
}
