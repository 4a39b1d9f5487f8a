/*
 * Two-tab doctor screen: the family (signed) doctors and the followed doctors, each shown by a
 * DoctorPage. The request goes out during initViews, and the pager is built only when
 * FamilyDoctorsCallback has appended the reply's two lists and called setupPager, so the tabs
 * appear after the reply. Each DoctorPage is given its list, and the adapter calls that page's
 * loadData whenever the pager instantiates it.
 */
package com.wx.one.activity.mine;

import android.app.Dialog;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.wx.one.R;
import com.wx.one.base.BaseActivity;
import com.wx.one.bean.Doctor;
import com.wx.one.bean.MyDoctor;
import com.wx.one.callback.HttpCallback;
import com.wx.one.util.AccountUtils;
import com.wx.one.util.ApiUrls;
import com.wx.one.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyDoctorsFamilyActivity extends BaseActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ArrayList<DoctorPage> pages;
    private String[] tabTitles;
    ArrayList<Doctor> familyDoctors; // 家庭医生
    ArrayList<Doctor> serviceDoctors; // 客服医生
    private Dialog loadingDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_doctors_family);
        setSwipeEnabled(false);
        initViews();
        setListeners();
    }

    private void initViews() {
        initTitle();
        // Created before loadDoctors sends the request, so the callback always has lists to append
        // to.
        familyDoctors = new ArrayList<Doctor>();
        serviceDoctors = new ArrayList<Doctor>();
        title_name.setText("\u5bb6\u5ead\u533b\u751f");
        tabLayout = (TabLayout)getView(R.id.tl_doctor_tabLayout);
        viewPager = (ViewPager)getView(R.id.mydoctors_ViewPager);
        loadDoctors();
    }
    private void setListeners() {
    }


    private void loadDoctors() {
        Map<String, Object> params = new HashMap<>();
        params.put("phonenum", AccountUtils.getPhoneNum());
        HttpUtil.request(ApiUrls.DOCTOR_SERVICE_URL + "GetDoctorListWithServices", params, createCallback(), loadingDialog);
    }

    private HttpCallback createCallback() {
        return new FamilyDoctorsCallback(this);
    }

    // 建立对应视图ViewPage
    final void setupPager() {
        // Builds fresh pages on every call, wrapping the two lists the callback has just filled.
        // Page 0 is family and page 1 is followed.
        pages = new ArrayList<DoctorPage>();
        DoctorPage myDoctorPage = new DoctorPage(this, familyDoctors);
        DoctorPage serviceDoctorPage = new DoctorPage(this, serviceDoctors);
        pages.add(myDoctorPage);
        pages.add(serviceDoctorPage);

        // getCount comes from this array while views come from pages, so the array must not have
        // more entries than the two pages.
        tabTitles = getResources().getStringArray(R.array.mydoctor_class);
        viewPager.setAdapter(new DoctorPagerAdapter());
        tabLayout.setupWithViewPager(viewPager);
        // Unselected tabs use m66 and the selected tab uses main_color.
        tabLayout.setTabTextColors(getResources().getColor(R.color.m66), getResources().getColor(R.color.main_color));

    }
    class DoctorPagerAdapter extends PagerAdapter {
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pages.get(position).getContentView();
            container.addView(view);
            pages.get(position).loadData();
            return view;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pages.get(position).getContentView());
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public boolean isViewFromObject(View v, Object o) {
            return v == o;
        }
    }

    /** The signed (family) doctors and the followed ones fill the two tabs. */
    static final class FamilyDoctorsCallback extends HttpCallback {
        private final MyDoctorsFamilyActivity activity;

        FamilyDoctorsCallback(MyDoctorsFamilyActivity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        public void callbackResult(Object object, boolean result, String msg, int responseCode) {
            if (!result) {
                onFailure(msg);
            }
            // A reply that is not a JSONObject is wrapped as an empty JSONObject instead of
            // failing the cast.
            MyDoctor mine = new MyDoctor(object instanceof JSONObject ? (JSONObject) object : new JSONObject());
            // Appends without clearing. The lists start empty in initViews, and onCreate sends the
            // request once.
            activity.familyDoctors.addAll(mine.getDoctors());
            activity.serviceDoctors.addAll(mine.getFocusDoctors());
            activity.setupPager();
        }
    }
}
