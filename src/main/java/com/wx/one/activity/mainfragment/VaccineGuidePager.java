/*
 * A pager page that lists the vaccination plan. initData requests the plan for the current baby
 * and phone number, show flattens the answer into one mixed list of age headers and doses, and
 * PlanAdapter draws two row types from that list. Tapping a dose opens VaccineJiezhongActivity
 * with that dose; tapping its consent text opens InformedConsentActivity.
 */
package com.wx.one.activity.mainfragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.wx.one.R;
import com.wx.one.activity.InformedConsentActivity;
import com.wx.one.base.BasePager;
import com.wx.one.bean.BaseBean;
import com.wx.one.bean.FixedValue;
import com.wx.one.bean.VaccineInfo;
import com.wx.one.bean.VaccinePlanInfo;
import com.wx.one.callback.HttpCallback;
import com.wx.one.util.AccountUtils;
import com.wx.one.util.ApiUrls;
import com.wx.one.util.DateUtil2;
import com.wx.one.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 接种计划: the current baby's plan book (GetVaccincePlanBook), by age and planned day. A dose opens
 * VaccineJiezhongActivity (record, move or take back the vaccination); its consent mark opens the
 * informed consent.
 */
public class VaccineGuidePager extends BasePager {
    private ListView listView;
    private TextView emptyText;
    /**
     * Mixed rows: a String is an age header and a VaccineInfo is a dose. An index into this list
     * is the row's position on screen.
     */
    private List<Object> rows;
    /**
     * Null until the first answer arrives.
     */
    private PlanAdapter adapter;

    public VaccineGuidePager(Context context) {
        super(context);
    }

    @Override
    public View initView() {
        View view = View.inflate(mContext, R.layout.view_vaccine_pager, null);
        listView = (ListView) view.findViewById(R.id.vpg_lv);
        emptyText = (TextView) view.findViewById(R.id.vpg_tv_empty);
        // The empty view stands in whenever the adapter has no rows.
        listView.setEmptyView(emptyText);
        return view;
    }

    @Override
    public void initData() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("babyid", AccountUtils.getCurrentBabyId());
        params.put("phonenum", AccountUtils.getPhoneNum());
        // Sends the current baby id and phone number; the answer arrives in onSuccess.
        HttpUtil.request(ApiUrls.VACCINE_URL + FixedValue.METHOD_GetVaccincePlanBook, params, new HttpCallback(mContext) {
            @Override
            protected void onSuccess(BaseBean baseBean) {
                show(baseBean.getArrayList(VaccinePlanInfo.class));
            }
        });
    }

    /** Rows: an age (String) followed by its doses (VaccineInfo). */
    private void show(List<VaccinePlanInfo> plan) {
        // A new list every time; the adapter reads the rows field on each call, so replacing the
        // field and notifying is enough.
        rows = new ArrayList<Object>();
        for (VaccinePlanInfo age : plan) {
            // Header text is the age name, two spaces, then its date period.
            rows.add(age.getAgeName() + "  " + age.getDatePeriod());
            for (VaccinePlanInfo.VaccineMonth day : age.getDateList()) {
                // Each day's doses follow the age header in order; the days themselves get no row.
                rows.addAll(day.getVacList());
            }
        }
        // Set only after an answer, so until then the empty view shows the layout's own text.
        emptyText.setText(R.string.vaccine_plan_empty);
        // The adapter and the click listener are set up once; later answers only notify.
        if (adapter == null) {
            adapter = new PlanAdapter();
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Header rows are disabled, and they are ignored here as well.
                    if (rows.get(position) instanceof VaccineInfo) {
                        Intent intent = new Intent(mContext, VaccineJiezhongActivity.class);
                        intent.putExtra("vaccineInfo", (VaccineInfo) rows.get(position));
                        mContext.startActivity(intent);
                    }
                }
            });
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private class PlanAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two types, so a recycled header never comes back as a dose row, or the other way
            // round.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return rows.get(position) instanceof VaccineInfo ? 1 : 0;
        }

        @Override
        public boolean isEnabled(int position) {
            // Only dose rows can be clicked.
            return getItemViewType(position) == 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Object row = rows.get(position);
            if (!(row instanceof VaccineInfo)) {
                // A recycled view here is always a header, because getItemViewType keeps the two
                // types apart.
                TextView header = convertView != null ? (TextView) convertView
                        : (TextView) ((Activity) mContext).getLayoutInflater().inflate(R.layout.item_vaccine_age, parent, false);
                header.setText((String) row);
                return header;
            }
            if (convertView == null) {
                convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.item_vaccine_dose, parent, false);
            }
            final VaccineInfo dose = (VaccineInfo) row;
            // The name goes through the vaccine_dose_name format with the vaccine name and dose
            // number. The info line joins the formatted planned date, the free text and the
            // hospital name, which is empty when null. The status indexes vaccine_status, and a
            // negative or too-large nstatus shows nothing.
            String[] states = mContext.getResources().getStringArray(R.array.vaccine_status);
            ((TextView) convertView.findViewById(R.id.ivd_tv_name)).setText(mContext.getString(R.string.vaccine_dose_name, dose.getVacname(), dose.getNum()));
            ((TextView) convertView.findViewById(R.id.ivd_tv_info)).setText(DateUtil2.formatDate(dose.getEtddate()) + "  " + dose.getFreestr()
                    + "  " + (dose.getHospitalname() == null ? "" : dose.getHospitalname()));
            ((TextView) convertView.findViewById(R.id.ivd_tv_status)).setText(dose.getNstatus() >= 0 && dose.getNstatus() < states.length ? states[dose.getNstatus()] : "");
            TextView consent = (TextView) convertView.findViewById(R.id.ivd_tv_consent);
            // An agreeusr above zero shows informed_consent_text4; otherwise it shows
            // informed_consent_sign.
            consent.setText(dose.getAgreeusr() > 0 ? R.string.informed_consent_text4 : R.string.informed_consent_sign);
            // Set again on every bind, so the listener always carries this row's dose.
            consent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, InformedConsentActivity.class);
                    // num and vacid are sent as strings, and agreeusr as an int.
                    intent.putExtra("num", String.valueOf(dose.getNum()));
                    intent.putExtra("vacid", String.valueOf(dose.getVacid()));
                    intent.putExtra("agreeusr", dose.getAgreeusr());
                    mContext.startActivity(intent);
                }
            });
            return convertView;
        }
    }
}
