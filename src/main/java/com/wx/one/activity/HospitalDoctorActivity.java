/*
 * Lists every doctor at one hospital and lets the user narrow the list by doctor level and
 * department. initData reads the hospital id, loads level names from a resource array and fires
 * two requests. The doctor request fills allDoctors and the visible list. The department request
 * adds an "all departments" entry in front of the server's list and then builds the filter dialog.
 * The filter icon opens that dialog only once departments exist. The dialog's submit button comes
 * back to onClick, which rebuilds filteredDoctors from allDoctors by level and then by department.
 * The adapter holds filteredDoctors itself, so the list is updated by changing that list in place
 * and notifying the adapter.
 */
package com.wx.one.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.wx.one.R;
import com.wx.one.adapter.DoctorListAdapter;
import com.wx.one.base.BaseActivity;
import com.wx.one.bean.BaseBean;
import com.wx.one.callback.HttpCallback;
import com.wx.one.util.ApiUrls;
import com.wx.one.util.CommonUtils;
import com.wx.one.util.DialogUtil;
import com.wx.one.util.HttpUtil;
import com.wx.one.widget.FlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * page:所在医院医生列表
 */
public class HospitalDoctorActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private View rootView;
    ListView listView;
    /**
     * Level names from resources. The submit filter treats index 0 as no level restriction.
     */
    private String[] levels;
    private Dialog loadingDialog;
    /**
     * Department names with the "all departments" entry at index 0. Stays null until the
     * department request succeeds.
     */
    String[] departments;
    private DoctorListAdapter adapter;
    // filter dialog related
    private Dialog filterDialog;
    String listTitle;
    private String hospitalId;
    private Handler handler = new Handler();
    /**
     * allDoctors keeps every doctor the server returned. filteredDoctors is the list the adapter
     * displays and is only ever changed in place, never replaced.
     */
    ArrayList<JSONObject> allDoctors = new ArrayList<JSONObject>();
    ArrayList<JSONObject> filteredDoctors = new ArrayList<JSONObject>();
    // 等级过滤后的医生列表
    private ArrayList<JSONObject> levelFilteredDoctors = new ArrayList<JSONObject>();

    /**
     * Index of the highlighted level tag. It starts at 0 and keeps its value between openings of
     * the dialog, so the dialog reopens with the last choice.
     */
    int selectedLevelIndex = 0;
    int spareIndex = 0;
    /**
     * Index of the highlighted department tag. It follows the same rules as selectedLevelIndex.
     */
    int selectedDeptIndex = 0;
    int spareIndex2 = 0;

    /**
     * The tag views are added in the same order as levels and departments, so a selection index
     * maps to both the view and the name.
     */
    ArrayList<TextView> levelViews = new ArrayList<TextView>();
    ArrayList<TextView> deptViews = new ArrayList<TextView>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rootView = View.inflate(this, R.layout.view_common_list, null);
        setContentView(rootView);

        initView();
        initData();
    }


    private void initData() {
        hospitalId = getIntent().getStringExtra("HospitalId");
        levels = getResources().getStringArray(R.array.doctor_level);
        // The shared loading dialog is shown once before both requests start, and each request
        // also receives it.
        loadingDialog.show();

        loadDoctors();
        loadDepartments();
    }

    /**
     * 初始化组件
     */
    private void initView() {

        listTitle = getString(R.string.find_doctor_text15);

        initTitle();
        title_name.setText(R.string.find_doctor_text13);
        title_right_iv.setImageResource(R.drawable.ic_screen);
        title_right_iv.setVisibility(View.VISIBLE);

        listView = (ListView) CommonUtils.findView(rootView, R.id.list);
        loadingDialog = DialogUtil.createLoadingDialog(HospitalDoctorActivity.this);

        bindListeners();
    }

    private void bindListeners() {

        title_right_iv.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes filteredDoctors, the same list the adapter shows, so the tapped row
        // maps to its doctor.
        JSONObject jobj = filteredDoctors.get(position);
        Intent intent = new Intent(HospitalDoctorActivity.this, NewDoctorDetailActivity.class);
        // A doctor without "docid" yields 0 through optInt.
        intent.putExtra("DoctorId", jobj.optInt("docid"));
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_right_iv:
                // A length above 1 means at least one real department besides the "all" entry.
                // That also guarantees the dialog was built, since building happens in the same
                // callback that fills departments. Before then the tap does nothing.
                if (departments != null && departments.length > 1) {
                    showFilter();
                }
                break;

            // The dialog's submit button lands here because buildFilterDialog makes this activity
            // its click listener.
            case R.id.vds_tv_submit:// 根据等级和科室筛选医生

                filteredDoctors.clear();
                levelFilteredDoctors.clear();

                // Levels are matched by exact text equality between the selected tag's label and
                // each doctor's "title" field.
                String level = levelViews.get(selectedLevelIndex).getText() + "";
                if (selectedLevelIndex == 0) {
                    levelFilteredDoctors.addAll(allDoctors);
                } else {
                    for (JSONObject jobj : allDoctors) {
                        String title = jobj.optString("title");
                        if (TextUtils.equals(title, level)) {
                            levelFilteredDoctors.add(jobj);
                        }
                    }
                }

                // The department step filters the level result, so both conditions apply. For
                // example, level index 2 with department index 3 keeps doctors whose title equals
                // levels[2] and whose hospitaldept equals departments[3].
                if (selectedDeptIndex == 0) {
                    filteredDoctors.addAll(levelFilteredDoctors);
                } else {
                    String dept = deptViews.get(selectedDeptIndex).getText() + "";
                    for (JSONObject jobj : levelFilteredDoctors) {
                        if (TextUtils.equals(jobj.optString("hospitaldept"), dept)) {
                            filteredDoctors.add(jobj);
                        }
                    }
                }

                filterDialog.dismiss();
                // An empty result puts the empty view in place. refreshList still runs so the
                // adapter reflects the cleared list.
                if (!CommonUtils.isNotEmpty(filteredDoctors))
                    CommonUtils.showEmptyView(this, listView, 2);
                refreshList();
                break;

            default:
                break;
        }

    }

    // ---- functions help to build filter dialog -----------------

    /**
     * build filter dialog.
     */
    @SuppressLint("Inflate")
    final void buildFilterDialog() {
        // Built in the department callback once departments has been filled. Level tags go in the
        // top flow layout and department tags in the bottom one.
        filterDialog = new Dialog(this, R.style.common_dialog_style);
        View dialogView = CommonUtils.inflate(this, R.layout.view_dialog_screen);

        FlowLayout flTop = (FlowLayout) CommonUtils.findView(dialogView, R.id.vds_fltop);
        FlowLayout flBottom = (FlowLayout) CommonUtils.findView(dialogView, R.id.vds_flbottom);
        TextView tvSubmit = (TextView) CommonUtils.findView(dialogView, R.id.vds_tv_submit);

        TextView tv;
        int textColor = getResources().getColor(R.color.mcc);
        int backgroudColor = getResources().getColor(R.color.mWhite);
        for (int i = 0; i < levels.length; i++) {
            tv = new TextView(this);
            styleFilterTag(textColor, tv);

            tv.setText(levels[i]);
            levelViews.add(tv);
            flTop.addView(tv);

            // A final copy of the loop index, captured by the tag's click listener.
            final int position = i;

            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The previous selection is restored to the plain stroke style before the new
                    // tag is highlighted, so exactly one level tag stands out at a time.
                    levelViews.get(selectedLevelIndex).setBackgroundResource(R.drawable.common_cc_stroke);
                    levelViews.get(selectedLevelIndex).setTextColor(textColor);

                    selectedLevelIndex = position;
                    levelViews.get(selectedLevelIndex).setBackgroundResource(R.drawable.appoint_bg1);
                    levelViews.get(selectedLevelIndex).setTextColor(backgroudColor);
                }
            });
        }
        // set default state of level.
        levelViews.get(selectedLevelIndex).setBackgroundResource(R.drawable.appoint_bg1);
        // Highlights the tag at the current index (0 on first build), which submit treats as no
        // level filter.
        levelViews.get(selectedLevelIndex).setTextColor(backgroudColor);

        // department
        for (int i = 0; i < departments.length; i++) {
            tv = new TextView(this);
            styleFilterTag(textColor, tv);

            tv.setText(departments[i]);
            deptViews.add(tv);
            flBottom.addView(tv);

            final int position = i;

            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deptViews.get(selectedDeptIndex).setBackgroundResource(R.drawable.common_cc_stroke);
                    deptViews.get(selectedDeptIndex).setTextColor(textColor);

                    selectedDeptIndex = position;
                    // Department tags use a different highlight drawable from level tags.
                    deptViews.get(selectedDeptIndex).setBackgroundResource(R.drawable.appoint_bg2);
                    deptViews.get(selectedDeptIndex).setTextColor(backgroudColor);
                }
            });
        }
        // set default state of department.
        deptViews.get(selectedDeptIndex).setBackgroundResource(R.drawable.appoint_bg2);
        deptViews.get(selectedDeptIndex).setTextColor(backgroudColor);

        // submit button
        tvSubmit.setOnClickListener(this);

        filterDialog.setContentView(dialogView);
        Display mDisplay = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = filterDialog.getWindow().getAttributes();
        // The dialog window is stretched to the full display width.
        params.width = mDisplay.getWidth();
        filterDialog.getWindow().setAttributes(params);
    }

    /**
     * show filter dialog.
     */
    private void showFilter() {
        // Reached only through onClick after the departments check, which ensures filterDialog has
        // been built.
        filterDialog.show();
    }


    /**
     * style the tag and add margin for it
     */
    @TargetApi(19)
    private void styleFilterTag(int textColor, TextView tv) {

        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // style
        tv.setTextColor(textColor);
        tv.setGravity(Gravity.CENTER);

        // The horizontal padding of 5dp is converted to pixels, while the vertical padding is a
        // raw 5 pixels.
        int padding = CommonUtils.dp2px(this, 5);
        tv.setPadding(padding, 5, padding, 5);

        tv.setTextSize(14);
        tv.setBackgroundResource(R.drawable.common_cc_stroke);
        tv.setLayoutParams(params);

        // This params object is already attached to the view, so setting margins afterwards still
        // takes effect. It leaves a 5dp gap to the right of and below each tag.
        params.setMargins(0, 0, padding, padding);

    }

    /**
     * 加载科室
     */
    private void loadDepartments() {
        Map<String, Object> paramsMap = new HashMap<>();
        // Sent with no parameters, so the department list does not depend on hospitalId.
        HttpUtil.request(ApiUrls.DEPARTMENT_API + "GetHospitalDepartment", paramsMap, createDeptCallback(), loadingDialog);
    }

    private HttpCallback createDeptCallback() {
        return new HttpCallback(this) {

            @Override
            protected void onSuccess(BaseBean baseBean) {

                JSONArray jarr = baseBean.getJSONArray();
                if (jarr == null || jarr.length() <= 0)
                    return;

                int size = jarr.length();
                int hindex;
                // One extra slot holds the "all departments" entry. Three server departments give
                // an array of four, with server item i stored at i + 1.
                departments = new String[size + 1];
                departments[0] = "所有科室";
                // extract departments.
                for (int i = 0; i < size; i++) {
                    hindex = i + 1;
                    departments[hindex] = jarr.optJSONObject(i).optString("Department");
                }
                // The dialog is built only after departments is filled, because buildFilterDialog
                // iterates over it.
                buildFilterDialog();
            }
        };
    }

    /**
     * 加载该医院中所有的医生
     */
    private void loadDoctors() {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("hospitalid", hospitalId);
        HttpUtil.request(ApiUrls.DOCTOR_API + "GetDoctorsInHospital", paramsMap, createDoctorCallback(), loadingDialog);
    }

    private HttpCallback createDoctorCallback() {
        return new HttpCallback(this) {

            @Override
            protected void onSuccess(BaseBean baseBean) {

                JSONArray jarr = baseBean.getJSONArray();
                if (jarr == null || jarr.length() <= 0) {
                    CommonUtils.showEmptyText(HospitalDoctorActivity.this, listView, getString(R.string.common_no_data));
                } else {
                    // extract
                    int size = jarr.length();
                    for (int i = 0; i < size; i++) {
                        // Appends to allDoctors, which this callback is the only code to fill.
                        allDoctors.add(jarr.optJSONObject(i));
                    }

                    // add
                    filteredDoctors.addAll(allDoctors);
                    // The first load shows the unfiltered list.
                    refreshList();
                    // Formats the doctor count into listTitle.
                    listTitle = String.format(getString(R.string.find_doctor_text14), size);
                }
            }
        };
    }

    /**
     * notify to refresh list.
     */
    final void refreshList() {
        // The first call creates the adapter bound to filteredDoctors. Later calls only notify it,
        // since that list is changed in place.
        if (adapter == null) {
            adapter = new DoctorListAdapter(this, filteredDoctors);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

}
