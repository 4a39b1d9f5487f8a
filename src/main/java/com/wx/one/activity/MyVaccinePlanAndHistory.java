/*
 * Shows the user's vaccine plan and vaccine record as two swipeable tabs. onCreate inflates the
 * layout, registers for refresh events and builds the two pagers. The inner adapter hands the
 * pagers' root views to the ViewPager, and the TabLayout takes its labels from that same adapter.
 * A VaccineRefresh event reloads both pagers, and onDestroy undoes the registration made in
 * onCreate.
 */
package com.wx.one.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.wx.one.R;
import com.wx.one.activity.mainfragment.VaccineGuidePager;
import com.wx.one.activity.mainfragment.VaccineRecordPager;
import com.wx.one.base.BaseActivity;
import com.wx.one.base.BasePager;
import com.wx.one.bean.VaccineRefresh;
import com.wx.one.util.CommonUtils;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;

/**
 * 个人疫苗计划和记录
 */
public class MyVaccinePlanAndHistory extends BaseActivity {
	//滑动栏
	private TabLayout tabLayout;
	//计划和记录的容器
	private ViewPager viewPager;

	private View contentView;

	/**
	 * Index 0 is the guide pager and index 1 the record pager; the adapter and the refresh handler
	 * both depend on this order.
	 */
	private ArrayList<BasePager> pagers;

	/**
	 * Tab labels from R.array.vaccinebook; getCount returns their count, so there must be no more
	 * titles than pagers or instantiateItem indexes past the list.
	 */
	private String[] titles;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView = View.inflate(this, R.layout.activity_my_vaccine_plan_and_history, null);
		EventBus.getDefault().register(this);
		setContentView(contentView);
		setSwipeEnabled(false);
		initViews();
	}

	private void initViews() {
		initTitle();
		title_name.setText(R.string.yimiaoxinxi_text7);
		//初始化页面
		initPagers();
		tabLayout = CommonUtils.findView(contentView,R.id.tabLayout_history_plan);
		viewPager = CommonUtils.findView(contentView,R.id.frag_plan_history_vpinner);
		viewPager.setAdapter(new VaccinePagerAdapter());
		// Creates one tab per adapter page, each labelled by getPageTitle.
		tabLayout.setupWithViewPager(viewPager);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * EventBus delivers this on the main thread; it reloads both tabs whichever one is showing.
	 */
	public void onEventMainThread(VaccineRefresh vacRefresh) {
		pagers.get(0).initData();
		pagers.get(1).initData();
	}

	private void initPagers() {
		pagers = new ArrayList<>();
		VaccineGuidePager guidingPager = new VaccineGuidePager(this);
		VaccineRecordPager recordPager = new VaccineRecordPager(this);
		pagers.add(guidingPager);
		pagers.add(recordPager);
		titles = getResources().getStringArray(R.array.vaccinebook);
	}

	class VaccinePagerAdapter extends PagerAdapter {

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			BasePager pager =pagers.get(position);
			View rootView = pager.getRootView();
			container.addView(rootView);
			//主动加载
			pager.initData();
			return rootView;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			BasePager pager = pagers.get(position);
			View rootView = pager.getRootView();
			container.removeView(rootView);
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the root view itself as the page key, so an identity check
			// is enough.
			return view == object;
		}

	}
}
