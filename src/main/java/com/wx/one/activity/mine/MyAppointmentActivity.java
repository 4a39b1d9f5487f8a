/*
 * Two-tab appointment screen: one AppointmentPage for pending appointments and one for completed
 * ones, both built up front in initPages and shown through a TabLayout bound to a ViewPager. The
 * adapter hands the pager each page's own content view and calls that page's loadData every time
 * the pager instantiates its position, so a page that is destroyed and re-created loads again. Tab
 * titles come from a string array resource.
 */
package com.wx.one.activity.mine;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.wx.one.R;
import com.wx.one.base.BaseActivity;

import java.util.ArrayList;

/**
 * 我的预约
 */

public class MyAppointmentActivity extends BaseActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ArrayList<AppointmentPage> pages;
    private String[] tabTitles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myappointment);
        setSwipeEnabled(false);
        initViews();
        // Must follow initViews. The adapter reads pages and tabTitles, which initPages fills.
        setupPager();
    }

    /**
     * 初始化页面控件
     */
    private void initViews() {
        initTitle();
        title_name.setText(R.string.mine_text32);
        tabLayout = (TabLayout) getView(R.id.tabLayout);
        viewPager = (ViewPager) getView(R.id.pager);
        initPages();
    }

    private void setupPager() {
        viewPager.setAdapter(new AppointmentPagerAdapter());
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * 初始化viewPage中所要显示的页面
     */
    private void initPages() {
        pages = new ArrayList<AppointmentPage>();
        // The boolean selects which kind of appointment the page shows: true for pending, false
        // for completed.
        AppointmentPage pendingPage = new AppointmentPage(this, true); // 待服务预约
        AppointmentPage completedPage = new AppointmentPage(this, false);// 已完成预约
        pages.add(pendingPage);
        pages.add(completedPage);
        // 预约类别TabTitle
        tabTitles = getResources().getStringArray(R.array.appointment_class);
    }

    class AppointmentPagerAdapter extends PagerAdapter {
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pages.get(position).getContentView();
            container.addView(view);
            // The view is attached before loading, so data arriving from loadData lands in a view
            // that is already in the pager.
            pages.get(position).loadData();
            return view;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view object the page keeps, so instantiateItem can add it back
            // later.
            container.removeView(pages.get(position).getContentView());
        }

        @Override
        public int getCount() {
            // The count comes from the title array while views come from pages, so the array must
            // not have more entries than pages. Two titles give positions 0 and 1, which map to
            // the pending and completed pages. A third title would make pages.get(2) throw.
            return tabTitles.length;
        }

        @Override
        public boolean isViewFromObject(View v, Object o) {
            // instantiateItem returns the view itself as the key, so identity is the right test.
            return v == o;
        }
    }
}
