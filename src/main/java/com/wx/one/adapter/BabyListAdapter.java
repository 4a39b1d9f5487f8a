/*
 * Adds nothing to BabyInfoAdapter, so its rows, picture loading and modes are the same.
 */
package com.wx.one.adapter;

import android.app.Activity;

import com.wx.one.bean.BabyInfo;

import java.util.List;

/**
 * The family's babies, as rows like the baby list's.
 */
public class BabyListAdapter extends BabyInfoAdapter {

	public BabyListAdapter(Activity activity, List<BabyInfo> list) {
		super(activity, list);
	}
}
