/*
 * Shows the growth standard for one development stage of the current baby. onCreate sets up the
 * title bar and content container, then loadData sends the "stageid" extra together with the
 * account's baby id and phone number to GetGrowStage. The callback renders the first returned
 * standard into the container, or shows a no-data toast when the list is empty. The right title
 * text opens the doctor search page.
 */
package com.wx.one.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;
import com.wx.one.R;
import com.wx.one.activity.appointment.SearchDoctorActivity;
import com.wx.one.base.BaseActivity;
import com.wx.one.bean.BaseBean;
import com.wx.one.bean.GrowthStandardInfo;
import com.wx.one.callback.HttpCallback;
import com.wx.one.util.AccountUtils;
import com.wx.one.util.ApiUrls;
import com.wx.one.util.CommonUtils;
import com.wx.one.util.DialogUtil;
import com.wx.one.util.HttpUtil;
import com.wx.one.view.growth.GrowthStandardView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 发育标准
 */
public class GrowthStandardActivity extends BaseActivity implements View.OnClickListener {

    private View rootView;
    private LinearLayout contentLayout;
    private ProgressDialog loadingDialog;
    private Handler handler = new Handler();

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

        rootView = View.inflate(this, R.layout.activity_growth_standard, null);
        setContentView(rootView);

        initViews();
        loadData();
    }

    /**
     * 初始化组件
     */
    private void initViews() {

        initTitle();
        title_name.setText(R.string.group_up_record_text7);

        // The right title text is shown as a link to doctor search, handled in onClick.
        title_right_tv.setText(R.string.group_up_record_text6);
        title_right_tv.setVisibility(View.VISIBLE);

        contentLayout = (LinearLayout) findViewById(R.id.ags_ll_content);

        // HttpUtil receives this dialog along with the request, so it must exist before loadData
        // runs in onCreate.
        loadingDialog = DialogUtil.createProgressDialog(GrowthStandardActivity.this, "");
        bindListeners();
    }

    private void bindListeners() {

        title_right_tv.setOnClickListener(this);

    }

    /**
     * 加载数据
     */
    private void loadData() {

        Intent intent = getIntent();
        // A missing extra gives -1, and that value is still sent as stageid.
        int stageId = intent.getIntExtra("stageid", -1);
        loadGrowStage(stageId);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_right_tv:
                startActivity(new Intent(GrowthStandardActivity.this, SearchDoctorActivity.class));
                break;

            default:
                break;
        }
    }

    /**
     * 获取发育标准
     */
    private void loadGrowStage(int stage) {
        Map<String, Object> params = new HashMap<>();
        params.put("babyid", AccountUtils.getBabyId());
        params.put("Phonenum", AccountUtils.getPhoneNum());
        params.put("stageid", stage);

        // The request runs asynchronously, and the outcome arrives in the callback built by
        // createCallback.
        HttpUtil.request(ApiUrls.GROWTH_API + "GetGrowStage", params, createCallback(), loadingDialog);

    }

    private HttpCallback createCallback() {
        return new HttpCallback(GrowthStandardActivity.this) {

            @Override
            protected void onSuccess(BaseBean baseBean) {
                // The response is parsed as a list of GrowthStandardInfo. showStandard is reached
                // only when the list is non-empty.
                ArrayList<GrowthStandardInfo> standards = baseBean.getArrayList(GrowthStandardInfo.class);
                if (CommonUtils.isNotEmpty(standards)) {
                    showStandard(standards);
                } else {
                    CommonUtils.showToast(R.string.common_no_data);
                }
            }
        };
    }

    /**
     * 显示发育标准
     */
    private void showStandard(ArrayList<GrowthStandardInfo> list) {
        GrowthStandardView gsv = new GrowthStandardView(this);
        // Only the first entry is bound, and any further entries are ignored. The non-empty check
        // in the callback keeps get(0) in range.
        gsv.bind(list.get(0));
        // Clearing first keeps exactly one standard view in the container if data arrives again.
        contentLayout.removeAllViews();
        contentLayout.addView(gsv.getView());
    }

}
