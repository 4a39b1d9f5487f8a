/*
 * Abstract base for reusable content pages: the constructor calls the subclass's initView and
 * keeps its result as the root view, and subclasses fill it in initData.
 */
package com.wx.one.fragment.pager;

import android.content.Context;
import android.view.View;

/**
 * 内容页的基类 view，封装成对象以便复用
 */

public abstract class KnowledgeBasePager {
	protected Context mContext;
	private View view;

	public KnowledgeBasePager(Context mContext) {
		super();
		this.mContext = mContext;
		// initView runs inside the superclass constructor, before subclass field initializers, so
		// subclass fields still hold default values there.
		view = initView();
	}

	/**
	 * 初始化视图
	 * 
	 * @return 根视图
	 */
	public abstract View initView();

	/**
	 * 初始化数据
	 * 
	 */
	public abstract void initData();

	public View getRootView() {
		return view;
	}

}
