/*
 * Lets the user choose a vaccination point within a region and returns it to the caller with
 * result code 97 and the extras "hospitalname" and "hospitalid". The region starts from intent
 * extras. When no province extra is given, it falls back to the user's profile. Tapping the
 * address opens WheelActivity with request code 99 to pick another region. Each region change
 * posts GetHospital, which refills hospitalList, the list the adapter shows. Tapping a row marks
 * it selected and finishes at once.
 */
package com.wx.one.activity.baby;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.wx.one.R;
import com.wx.one.adapter.HospitalAdapter;
import com.wx.one.base.BaseActivity;
import com.wx.one.bean.HospitalInfo;
import com.wx.one.bean.FixedValue;
import com.wx.one.bean.UserInfo;
import com.wx.one.callback.HttpCallback;
import com.wx.one.util.AccountUtils;
import com.wx.one.util.ApiUrls;
import com.wx.one.util.CommonUtils;
import com.wx.one.util.DialogUtil;
import com.wx.one.util.HttpUtil;
import com.wx.one.util.JsonParser;
import com.wx.one.util.UserInfoManager;
import com.wx.one.widget.wheel.WheelActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class SetJZDActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {


    private View rootView;
    ListView listView;
    private HospitalAdapter adapter;
    private TextView addrText;
    private TextView hospitalText;
    private String province;
    private String city;
    private String district;
    /**
     * Holds the id of the tapped row; it is returned as "hospitalid".
     */
    private int selectedHospitalId;
    private ProgressDialog progressDialog;
    ArrayList<HospitalInfo> hospitalList;
    /**
     * A region part equal to this label is left out of the hospital request, so it means no filter
     * on that level.
     */
    String allLabel;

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
        rootView = View.inflate(this, R.layout.activity_set_jzd, null);
        setContentView(rootView);
        initView();
        // initView must run first, because loadHospitals uses the views and the progress dialog it
        // creates.
        loadLocation();
    }

    private void initView() {
        allLabel = getString(R.string.bbinfo_text53);
        initTitle();
        title_name.setText(R.string.bbinfo_text27);
        addrText = (TextView) getView(rootView, R.id.asj_tv_addr);
        hospitalText = (TextView) getView(rootView, R.id.asj_tv_jzd);
        listView = (ListView) getView(rootView, R.id.asj_lv);

        bindListeners();
        progressDialog = DialogUtil.createProgressDialog(this,"");
    }

    private void bindListeners() {
        listView.setOnItemClickListener(this);
        addrText.setOnClickListener(this);
    }

    private void loadLocation() {
        hospitalList = new ArrayList<HospitalInfo>();

        Intent intent = getIntent();
        province = intent.getStringExtra("province");
        city = intent.getStringExtra("city");
        district = intent.getStringExtra("district");

        // Only when the province extra is empty are all three parts taken from the profile,
        // replacing any city or district extras.
        if (TextUtils.isEmpty(province)) {
            UserInfo info = UserInfoManager.getUserInfo();
            if (info != null) {
                province = info.getProvincename();
                city = info.getCityname();
                district = info.getDistrictname();
            }
        }

        // Without a province no request is sent and the list stays empty.
        if (!TextUtils.isEmpty(province)) {
            addrText.setText(province + " - " + city + " - " + district);
            loadHospitals();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.asj_tv_addr:
                Intent intent = new Intent(this, WheelActivity.class);
                intent.putExtra("ProviceName", province);
                intent.putExtra("CityName", city);
                intent.putExtra("DistrictName", district);
                intent.putExtra("IsFindDoctor", true);
                // 99 is matched in onActivityResult.
                startActivityForResult(intent, 99);
                break;

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Every flag is cleared first, so only the tapped row is marked selected.
        for (HospitalInfo hospitalinfo : hospitalList) {
            hospitalinfo.setIsselect(false);
        }
        HospitalInfo info = hospitalList.get(position);
        info.setIsselect(true);
        hospitalText.setText(info.getName());
        selectedHospitalId = info.getId();
        refreshList();
        // The name is read back from the text view. An empty name finishes without setting a
        // result, so the caller gets the default RESULT_CANCELED and its check for 97 fails.
        String hospitalname = hospitalText.getText() + "";
        if(!TextUtils.isEmpty(hospitalname)){
            Intent i = new Intent();
            i.putExtra("hospitalname", hospitalname);
            i.putExtra("hospitalid", selectedHospitalId);
            setResult(97,i);
        }
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 99:
                // Only the wheel's own result code is accepted. An empty province keeps the old
                // list.
                if (resultCode == FixedValue.CODE_WheelResult) {
                    province = data.getStringExtra("ProviceName");
                    city = data.getStringExtra("CityName");
                    district = data.getStringExtra("DistrictName");
                    if (!TextUtils.isEmpty(province)) {
                        addrText.setText(province + "-" + city + "-" + district);
                        loadHospitals();
                    }
                }
                break;
        }
    }

    private void loadHospitals() {
        // With no network the dialog is dismissed and the empty view is shown; no request is made.
        if (!CommonUtils.hasNetwork(this)) {
            progressDialog.dismiss();
            CommonUtils.setEmptyView(this, listView, 0);
        } else {
            HashMap<String,Object> params = new HashMap<String,Object>();
            // For example, a real province with city and district both equal to allLabel sends
            // only provincename.
            if (!TextUtils.equals(province,allLabel)) {
                params.put("provincename", province);
            }
            if (!TextUtils.equals(city,allLabel)) {
                params.put("cityname", city);
            }
            if (!TextUtils.equals(district,allLabel)) {
                params.put("districtname", district);
            }

            HttpUtil.postWithDialog(ApiUrls.HOSPITAL_API + "GetHospital", params, createHospitalCallback(),progressDialog);
        }
    }

    private HttpCallback createHospitalCallback() {
        return new HospitalListCallback(this);
    }

    /**
     * The first call creates the adapter over hospitalList. Later calls only redraw.
     */
    final void refreshList() {
        if (adapter == null) {
            adapter = new HospitalAdapter(this, hospitalList);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Posts the chosen hospital and region with the phone number to SetHospital. An empty name
     * just finishes.
     */
    @Deprecated
    private void submitHospital() {
        String hospitalname = hospitalText.getText() + "";
        if (TextUtils.isEmpty(hospitalname)) {
            finish();
        } else {
            HashMap<String,Object> params = new HashMap<String,Object>();
            params.put("phonenum", AccountUtils.getPhoneNum());
            params.put("hospitalname", hospitalname);
            params.put("Provincename", province);
            params.put("cityname", city);
            params.put("districtname", district);
            params.put("hospitalid", selectedHospitalId);
            HttpUtil.postWithDialog(ApiUrls.USER_API + "SetHospital", params, createSubmitCallback(),progressDialog);
        }
    }

    private HttpCallback createSubmitCallback() {
        return new HospitalSubmitCallback(this);
    }



    /** The region's vaccination points fill the list; none shows the empty text. */
    static class HospitalListCallback extends HttpCallback {
        private final SetJZDActivity activity;

        HospitalListCallback(SetJZDActivity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        public void callbackResult(Object object, boolean result, String msg, int responseCode) {
            // The list is cleared before the result is checked, so a failure leaves it empty with
            // the empty view shown.
            activity.hospitalList.clear();
            if (result && object != null) {
                // The reply's data is parsed as a list of HospitalInfo and appended to the cleared
                // list.
                activity.hospitalList.addAll(JsonParser.parseList(object.toString(), HospitalInfo.class));
            } else {
                onFailure(msg);
            }
            activity.refreshList();
            CommonUtils.setEmptyView(activity, activity.listView, 1);
        }
    }

    static class HospitalSubmitCallback extends HttpCallback {
        private final SetJZDActivity activity;

        HospitalSubmitCallback(SetJZDActivity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        public void callbackResult(Object object, boolean result, String msg, int responseCode) {
            // Success closes the screen; a failure goes to the shared failure handling and the
            // screen stays open.
            if (result) {
                activity.finish();
            } else {
                onFailure(msg);
            }
        }
    }
}
