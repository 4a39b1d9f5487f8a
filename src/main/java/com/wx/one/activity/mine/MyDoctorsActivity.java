/*
 * Shows the user's doctors in one list with sticky headers. It fetches GetDoctorListWithServices
 * by phone number behind a loading dialog. DoctorsCallback wraps the JSON reply in MyDoctor and
 * refills the shared doctors list, putting signed doctors before followed ones. The adapter is
 * bound to that same list in onCreate, so the callback only has to notify it. An empty result puts
 * a "none" text over the list.
 */
package com.wx.one.activity.mine;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.wx.one.R;
import com.wx.one.adapter.DoctorAdapter;
import com.wx.one.base.BaseActivity;
import com.wx.one.bean.Doctor;
import com.wx.one.bean.MyDoctor;
import com.wx.one.callback.HttpCallback;
import com.wx.one.util.AccountUtils;
import com.wx.one.util.ApiUrls;
import com.wx.one.util.CommonUtils;
import com.wx.one.util.DialogUtil;
import com.wx.one.util.HttpUtil;
import com.wx.one.widget.MyStickyListHeadersListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyDoctorsActivity extends BaseActivity {
    private View rootView;
    DoctorAdapter adapter;
    ArrayList<Doctor> doctors;
    MyStickyListHeadersListView listView;
    private Dialog loadingDialog;

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = View.inflate(this, R.layout.activity_my_doctors, null);
        setContentView(rootView);
        initTitle();
        title_name.setText(R.string.label_title_doctor);
        loadingDialog = DialogUtil.createLoadingDialog(this);
        doctors = new ArrayList<>();
        listView = (MyStickyListHeadersListView) CommonUtils.findView(rootView, R.id.list_view);
        // The adapter holds the doctors list itself, which the callback later clears and refills.
        adapter = new DoctorAdapter(this, doctors);
        listView.setAdapter(adapter);
        listView.setDrawingListUnderStickyHeader(true);
        // Headers stay pinned while scrolling, and rows are drawn beneath them.
        listView.setAreHeadersSticky(true);
        loadingDialog = DialogUtil.createLoadingDialog(this);
        // Shown before the request and handed to it along with the callback.
        loadingDialog.show();
        loadDoctors();
    }

    private void loadDoctors() {
        Map<String, Object> params = new HashMap<>();
        params.put("phonenum", AccountUtils.getPhoneNum());
        HttpUtil.request(ApiUrls.DOCTOR_SERVICE_URL + "GetDoctorListWithServices", params, createCallback(), loadingDialog);
    }

    private HttpCallback createCallback() {
        return new DoctorsCallback(this);
    }

    /** Signed doctors, then followed ones, each group under its header. */
    static final class DoctorsCallback extends HttpCallback {
        private final MyDoctorsActivity activity;

        DoctorsCallback(MyDoctorsActivity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        public void callbackResult(Object object, boolean result, String msg, int responseCode) {
            if (!result) {
                onFailure(msg);
                return;
            }
            // A reply that is not a JSONObject is wrapped as an empty JSONObject instead of
            // failing the cast.
            MyDoctor mine = new MyDoctor(object instanceof JSONObject ? (JSONObject) object : new JSONObject());
            // Cleared first, so loading again does not duplicate doctors.
            activity.doctors.clear();
            // Signed doctors go first and followed doctors after them, which is the order the
            // headers group them in.
            activity.doctors.addAll(mine.getDoctors());
            activity.doctors.addAll(mine.getFocusDoctors());
            activity.adapter.notifyDataSetChanged();
            // Checked after both groups are added, so the text appears only when both are empty.
            if (activity.doctors.isEmpty()) {
                CommonUtils.showEmptyText(activity, activity.listView, activity.getString(R.string.mydoctor_none));
            }
        }
    }
}
