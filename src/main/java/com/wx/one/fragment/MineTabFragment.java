/*
 * Shows the static account menu. Each row listed in ROWS opens a CommonActivity page, the feedback
 * screen or the store page. The logout row only posts an event and leaves the handling to its
 * receiver.
 */
package com.wx.one.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wx.one.R;
import com.wx.one.activity.CommonActivity;
import com.wx.one.activity.FeedbackActivity;
import com.wx.one.base.BaseFragment;
import com.wx.one.bean.LoginEvent;
import com.wx.one.util.CommonUtils;

import io.rong.eventbus.EventBus;

/**
 * 我的：我的资料、宝宝信息、提醒设置、修改密码、检查更新、评分、意见反馈、关于我们、退出登录
 */
public class MineTabFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Every id here gets this fragment as its click listener. A row handled in onClick must also
	 * be listed here, or its taps never arrive.
	 */
	private static final int[] ROWS = { R.id.frag_mine_tv_mineinfo, R.id.frag_mine_tv_bbinfo,
			R.id.frag_mine_tv_alert_setting, R.id.frag_mine_tv_update_psw, R.id.frag_mine_tv_update,
			R.id.frag_mine_tv_grade, R.id.frag_mine_tv_feedback, R.id.frag_mine_tv_about, R.id.tv_exitlogin };

	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frag_mine, null);
		return view;
	}

	@Override
	protected void initView() {
		for (int id : ROWS) {
			getView(view, id).setOnClickListener(this);
		}
	}

	/**
	 * Nothing to load, because the menu is fixed.
	 */
	@Override
	protected void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.frag_mine_tv_mineinfo:
			showPage(CommonActivity.MyInfoFragment_);
			break;
		case R.id.frag_mine_tv_bbinfo:
			showPage(CommonActivity.BbInfoFragment_);
			break;
		case R.id.frag_mine_tv_update_psw:
			showPage(CommonActivity.UpdatePswFragment_);
			break;
		case R.id.frag_mine_tv_alert_setting:
			showPage(CommonActivity.AlertSettingFragment_);
			break;
		case R.id.frag_mine_tv_about:
			showPage(CommonActivity.AboutFragment_);
			break;
		case R.id.frag_mine_tv_update:
			showPage(CommonActivity.AppUpdateFragment_);
			break;
		case R.id.frag_mine_tv_feedback:
			startActivity(new Intent(mContext, FeedbackActivity.class));
			break;
		case R.id.frag_mine_tv_grade:
			// 到应用市场给本应用评分
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + mContext.getPackageName()));
			// Without an app that handles market links, startActivity throws, and a short message
			// is shown instead.
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				CommonUtils.showT("没有找到应用市场");
			}
			break;
		case R.id.tv_exitlogin:
			// 主界面收到后清除账号并打开登录界面
			EventBus.getDefault().post(new LoginEvent(""));
			break;
		}
	}

	/** 在 CommonActivity 中打开第 page 页 */
	private void showPage(int page) {
		Intent intent = new Intent(mContext, CommonActivity.class);
		// Passes the chosen page constant under CommonActivity.FRAGMENT_NAME, so one host activity
		// serves all the menu pages.
		intent.putExtra(CommonActivity.FRAGMENT_NAME, page);
		startActivity(intent);
	}
}
