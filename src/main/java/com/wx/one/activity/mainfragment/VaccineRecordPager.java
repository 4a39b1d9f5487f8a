/*
 * A pager page of vaccinations already given. initData asks for the current baby's records; the
 * first answer creates the list and the adapter, and every answer refills that same list in place
 * before notifying. Rows reuse the plan's dose layout with the consent text hidden.
 */
package com.wx.one.activity.mainfragment;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.wx.one.R;
import com.wx.one.base.BasePager;
import com.wx.one.base.CommonBaseAdapter;
import com.wx.one.bean.AlreadyVaccineInfo;
import com.wx.one.bean.BaseBean;
import com.wx.one.bean.FixedValue;
import com.wx.one.callback.HttpCallback;
import com.wx.one.util.AccountUtils;
import com.wx.one.util.ApiUrls;
import com.wx.one.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** 接种记录: the current baby's vaccinations given (GetVaccineInjectRecords), the latest first. */
public class VaccineRecordPager extends BasePager {
    private ListView listView;
    private TextView emptyText;
    /**
     * Created on the first answer and shared with the adapter; later answers clear and refill it
     * rather than replace it.
     */
    private List<AlreadyVaccineInfo> records;

    public VaccineRecordPager(Context context) {
        super(context);
    }

    @Override
    public View initView() {
        View view = View.inflate(mContext, R.layout.view_vaccine_pager, null);
        listView = (ListView) view.findViewById(R.id.vpg_lv);
        emptyText = (TextView) view.findViewById(R.id.vpg_tv_empty);
        listView.setEmptyView(emptyText);
        return view;
    }

    @Override
    public void initData() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("babyid", AccountUtils.getCurrentBabyId());
        params.put("phonenum", AccountUtils.getPhoneNum());
        HttpUtil.request(ApiUrls.VACCINE_URL + FixedValue.METHOD_GetVaccineInjectRecords, params, new HttpCallback(mContext) {
            @Override
            protected void onSuccess(BaseBean baseBean) {
                // Set only after an answer, so until then the empty view shows the layout's own
                // text.
                emptyText.setText(R.string.vaccine_record_empty);
                if (records == null) {
                    records = new ArrayList<AlreadyVaccineInfo>();
                    listView.setAdapter(new RecordAdapter(records));
                }
                // This is the same list the adapter holds, so clearing and refilling it keeps the
                // two in step.
                records.clear();
                records.addAll(baseBean.getArrayList(AlreadyVaccineInfo.class));
                ((RecordAdapter) listView.getAdapter()).notifyDataSetChanged();
            }
        });
    }

    private class RecordAdapter extends CommonBaseAdapter<AlreadyVaccineInfo> {
        RecordAdapter(List<AlreadyVaccineInfo> list) {
            super(VaccineRecordPager.this.mContext, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.item_vaccine_dose, parent, false);
            }
            AlreadyVaccineInfo r = mList.get(position);
            // The status is the days followed by the weeks entry at getWd: wd 3 shows weeks[3],
            // while 0, a negative value or one beyond the array shows only the days.
            String[] weeks = mContext.getResources().getStringArray(R.array.weeks);
            ((TextView) getViewById(convertView, R.id.ivd_tv_name)).setText(r.getVacname());
            ((TextView) getViewById(convertView, R.id.ivd_tv_info)).setText(r.getFstationname());
            ((TextView) getViewById(convertView, R.id.ivd_tv_status)).setText(r.getDays() + " "
                    + (r.getWd() > 0 && r.getWd() < weeks.length ? weeks[r.getWd()] : ""));
            // item_vaccine_dose is shared with the plan list, but records have no consent action,
            // so it is hidden.
            getViewById(convertView, R.id.ivd_tv_consent).setVisibility(View.GONE);
            return convertView;
        }
    }
}
