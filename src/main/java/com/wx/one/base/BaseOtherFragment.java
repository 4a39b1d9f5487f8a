package com.wx.one.base;

/**
 * CommonActivity 中各功能页 Fragment 的基类，与主界面页签共用 BaseFragment 的生命周期。
 */
public abstract class BaseOtherFragment extends BaseFragment {
}
