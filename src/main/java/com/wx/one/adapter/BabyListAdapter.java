package com.wx.one.adapter;

import android.content.Context;

import com.wx.one.bean.BabyInfo;

import java.util.List;

/**
 * The family's babies, as rows like the baby list's.
 */
public class BabyListAdapter extends BabyInfoAdapter {

	public BabyListAdapter(Context context, List<BabyInfo> list) {
		super(context, list);
	}
}
