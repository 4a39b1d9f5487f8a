/*
 * Gives tab fragments a fixed start-up order. The host activity is kept in mContext at onCreate,
 * and once the view exists, initView and then initData run.
 */
package com.wx.one.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * 主界面各页签 Fragment 的基类。
 * 子类在 onCreateView 中填充自己的布局，基类在 onActivityCreated 中依次调用 initView、initData。
 */
public abstract class BaseFragment extends Fragment {

	/** 日志标签，默认为子类的类名 */
	protected String TAG = getClass().getSimpleName();

	/** 宿主 Activity，onCreate 起可用 */
	protected Activity mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 视图已由 onCreateView 创建，先取控件再加载数据
		initView();
		// initData comes after initView so that loaded data has its views to go into.
		initData();
	}

	/**
	 * 初始化界面控件
	 */
	protected abstract void initView();

	/**
	 * 初始化数据（读缓存或联网）
	 */
	protected abstract void initData();

	/**
	 * 在 root 中按 id 查找控件
	 */
	public View getView(View root, int id) {
		// Unlike Fragment.getView(), this looks up a child of the given root. It returns null when
		// no view has that id.
		return root.findViewById(id);
	}
}
