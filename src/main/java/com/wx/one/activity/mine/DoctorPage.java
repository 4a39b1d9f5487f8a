/*
 * Shows one tab's doctors in a list, and puts an empty-list note on the list when there are none.
 * The page owns its inflated view, and loadData must be called to fill or refresh it.
 */
package com.wx.one.activity.mine;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.wx.one.R;
import com.wx.one.adapter.DoctorAdapter;
import com.wx.one.bean.Doctor;
import com.wx.one.util.CommonUtils;

import java.util.ArrayList;

/**
 * One tab of my doctors: the list of its doctors (a row opens the doctor), or a note that there are none.
 */
public class DoctorPage {
    private final Activity activity;
    private final ArrayList<Doctor> doctors;
    private final View contentView;
    private final ListView listView;
    private DoctorAdapter adapter;

    public DoctorPage(Activity activity, ArrayList<Doctor> doctors) {
        this.activity = activity;
        this.doctors = doctors;
        contentView = View.inflate(activity, R.layout.page_doctors, null);
        listView = (ListView) contentView.findViewById(R.id.pd_list);
    }

    public View getContentView() {
        return contentView;
    }

    /**
     * The first call binds a DoctorAdapter over this same list object. Later calls only notify
     * that adapter, so the caller changes doctors in place and then calls this again.
     */
    public void loadData() {
        if (adapter == null) {
            adapter = new DoctorAdapter(activity, doctors);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        if (doctors.isEmpty()) {
            CommonUtils.showEmptyText(activity, listView, activity.getString(R.string.mydoctor_none));
        }
    }
}
