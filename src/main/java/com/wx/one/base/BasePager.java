/*
 * A base for pagers that build their root view once, by calling initView from this constructor
 * before subclass fields are set. initData fills the view later, and getRootView returns it.
 */
package com.wx.one.base;

import android.content.Context;
import android.view.View;

public abstract class BasePager {
    public Context mContext;
    private View view;

    public BasePager(Context context) {
        mContext = context;
        view = initView();
    }

    /**
     * 初始化界面
     */
    public abstract View initView();

    /**
     * 初始化数据（联网或者实例化数据，使界面有数据）
     */
    public abstract void initData();

    /**
     * 返回根布局,供其他类调用
     */
    public View getRootView() {
        return view;
    }
}
