/*
 * A plain Activity base that adds a typed view lookup.
 */
package com.wx.one.activity;

import android.app.Activity;
import android.view.View;

/**
 * 简单页面的父类，提供按 id 取控件的 getView。
 * 不设置布局、不改窗口特性，子类在 super.onCreate 之后自行 requestWindowFeature 和 setContentView。
 */
public class ParentActivity extends Activity {

	/**
	 * 按 id 查找控件，返回值按接收的类型转换
	 */
	@SuppressWarnings("unchecked")
	protected <T extends View> T getView(int id) {
		// The cast is unchecked, so a wrong target type throws ClassCastException where the caller
		// assigns the result.
		return (T) findViewById(id);
	}
}
