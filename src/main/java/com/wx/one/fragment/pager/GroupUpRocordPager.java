/*
 * Inflates a growth-record content view once, at construction, keeps its six text views, and later
 * fills them from a GroupUpInfo. Callers build it, call initData for each record and place
 * getRootView in their layout. initData leaves a text view as it is when the matching field is
 * null or empty, so text from an earlier record can remain.
 */
package com.wx.one.fragment.pager;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.wx.one.R;
import com.wx.one.bean.GroupUpInfo;
import com.wx.one.util.CommonUtils;

/**
 * 成长记录内容页 view，封装成对象以便复用
 */

public class GroupUpRocordPager {
	/**
	 * Context used to inflate the layout; it must be set before initView runs, which the
	 * constructor ensures.
	 */
	public Context mContext;
	private View view;
	private TextView vgc_tv_hint;
	private TextView vgc_tv_growthstd;
	private TextView vgc_tv_capdev;
	private TextView vgc_tv_diet;
	private TextView vgc_tv_daycare;
	private TextView vgc_tv_gametime;

	public GroupUpRocordPager(Context mContext) {
		super();
		this.mContext = mContext;
		// The root view is built here, so every text view field is bound before any call to
		// initData.
		view = initView();
	}

	/**
	 * Each call inflates a new layout and rebinds all six fields to it, but only the constructor's
	 * call stores the root that getRootView returns.
	 */
	public View initView() {
		View view = View.inflate(mContext, R.layout.view_groupup_content, null);
		vgc_tv_hint = (TextView) CommonUtils.getView(view, R.id.vgc_tv_hint);
		vgc_tv_growthstd = (TextView) CommonUtils.getView(view,
				R.id.vgc_tv_growthstd);
		vgc_tv_capdev = (TextView) CommonUtils.getView(view,
				R.id.vgc_tv_capdev);
		vgc_tv_diet = (TextView) CommonUtils.getView(view, R.id.vgc_tv_diet);
		vgc_tv_daycare = (TextView) CommonUtils.getView(view,
				R.id.vgc_tv_daycare);
		vgc_tv_gametime = (TextView) CommonUtils.getView(view,
				R.id.vgc_tv_gametime);
		return view;
	}

	/**
	 * 初始化数据
	 * 
	 */
	public void initData(GroupUpInfo mGroupUpInfo) {
		// 1.获得数据
		String hint = mGroupUpInfo.getHint();
		String growthstd = mGroupUpInfo.getGrowthstd();
		String capdev = mGroupUpInfo.getCapdev();
		String diet = mGroupUpInfo.getDiet();
		String daycare = mGroupUpInfo.getDaycare();
		String gametime = mGroupUpInfo.getGametime();
		// 2.判断是否为null 或空
		if(!TextUtils.isEmpty(hint)){
			vgc_tv_hint.setText(hint+"");
		}
		if(!TextUtils.isEmpty(growthstd)){
			vgc_tv_growthstd.setText(growthstd+"");
		}
		if(!TextUtils.isEmpty(capdev)){
			vgc_tv_capdev.setText(capdev+"");
		}
		if(!TextUtils.isEmpty(diet)){
			vgc_tv_diet.setText(diet+"");
		}
		if(!TextUtils.isEmpty(daycare)){
			vgc_tv_daycare.setText(daycare+"");
		}
		if(!TextUtils.isEmpty(gametime)){
			vgc_tv_gametime.setText(gametime+"");
		}
	}

	public View getRootView() {
		return view;
	}

}
